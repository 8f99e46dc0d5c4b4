/*
 * Part of the stand-in for the app's web API server (see ApiServer): everything it holds, in memory,
 * for the life of the process.
 */
package com.brilalio.desicrush.server;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store
{
	public static class Member
	{
		public final String id;
		/**
		 * Account and profile values under the names the API uses: username, email, password, gender
		 * ("male"/"female"), memberstatus ("nodetails" until registration is done, then "active"),
		 * facebookid, userstatus ("free"/"gold"), membershipexpires, visibility ("visible"/"hidden"),
		 * lastonline (millis), latitude, longitude, the registration and profile values under their
		 * parameter names (dob, seeking, relationship, interested, children, height, bodytype, religion,
		 * caste, mothertongue, education, occupation, income, diet, smoke, drink, languages,
		 * profheadline, selfsumm, idealpartner, ...) and the location (country, countryid, region,
		 * regionid, city, cityid, zipcode).
		 */
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public final List<Photo> photos = new ArrayList<Photo>();
		public final Map<String, String> filters = new LinkedHashMap<String, String>();
		public final Map<String, String> notifications = new LinkedHashMap<String, String>();

		Member(String id)
		{
			this.id = id;
		}

		public String get(String key)
		{
			String value = fields.get(key);
			return value == null ? "" : value;
		}

		public void set(String key, String value)
		{
			fields.put(key, value == null ? "" : value);
		}

		public Photo primaryPhoto()
		{
			for (Photo photo : photos)
			{
				if (photo.type.equals("primary"))
				{
					return photo;
				}
			}
			return null;
		}

		/** The primary photo as the app reads it, "file,status"; "" without one. */
		public String primaryPhotoText()
		{
			Photo photo = primaryPhoto();
			return photo == null ? "" : photo.name + "," + photo.status;
		}

		/** Whole years since the date of birth (yyyy-M-d), -1 without one. */
		public int age()
		{
			String[] dob = get("dob").trim().split("-");
			try
			{
				LocalDate born = LocalDate.of(Integer.parseInt(dob[0].trim()), Integer.parseInt(dob[1].trim()), Integer.parseInt(dob[2].trim()));
				return Period.between(born, LocalDate.now()).getYears();
			} catch (RuntimeException e)
			{
				return -1;
			}
		}

		/** The age as the replies carry it, "" without a date of birth. */
		public String ageText()
		{
			return age() < 0 ? "" : String.valueOf(age());
		}

		/** Seen in the last 10 minutes. */
		public boolean online()
		{
			try
			{
				return System.currentTimeMillis() - Long.parseLong(get("lastonline")) < 10 * 60 * 1000L;
			} catch (NumberFormatException e)
			{
				return false;
			}
		}

		/** "city, region, country" without the empty parts. */
		public String location()
		{
			StringBuilder location = new StringBuilder();
			for (String part : new String[] { get("city"), get("region"), get("country") })
			{
				if (!part.equals(""))
				{
					location.append(location.length() > 0 ? ", " : "").append(part);
				}
			}
			return location.toString();
		}

		/** Miles between the two members' positions, null when either has none. */
		public Double miles(Member other)
		{
			try
			{
				double lat1 = Math.toRadians(Double.parseDouble(get("latitude"))), lat2 = Math.toRadians(Double.parseDouble(other.get("latitude")));
				double dLon = Math.toRadians(Double.parseDouble(other.get("longitude")) - Double.parseDouble(get("longitude")));
				double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
				return 2 * 3958.8 * Math.asin(Math.sqrt(h));
			} catch (NumberFormatException e)
			{
				return null;
			}
		}
	}

	public static class Photo
	{
		public String name, status, type;

		public Photo(String name, String status, String type)
		{
			this.name = name;
			this.status = status;
			this.type = type;
		}
	}

	/** A link from one member to another: a favourite, crush, block, view, alert, ... */
	public static class Relation
	{
		public final String id, kind, from, to;
		public final long time;

		Relation(String id, String kind, String from, String to, long time)
		{
			this.id = id;
			this.kind = kind;
			this.from = from;
			this.to = to;
			this.time = time;
		}
	}

	public static class Message
	{
		public final String id, from, to, subject, text, attachment;
		public final long time;
		public boolean read;

		Message(String id, String from, String to, String subject, String text, String attachment, long time)
		{
			this.id = id;
			this.from = from;
			this.to = to;
			this.subject = subject;
			this.text = text;
			this.attachment = attachment;
			this.time = time;
		}
	}

	public final Map<String, Member> members = new LinkedHashMap<String, Member>();
	public final List<Relation> relations = new ArrayList<Relation>();
	public final List<Message> messages = new ArrayList<Message>();
	/** Stored files by path under /images/, e.g. "membersphotos/12_photo.jpg". */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Things members sent that only the site's staff read: contact messages, reports, forwards. */
	public final List<Map<String, String>> records = new ArrayList<Map<String, String>>();

	private int nextId = 1;

	/** "just now", "5 minutes ago", "2 hours ago", "3 days ago". */
	public static String ago(long time)
	{
		long minutes = Math.max(0, System.currentTimeMillis() - time) / 60000;
		if (minutes < 1)
		{
			return "just now";
		}
		long amount = minutes < 60 ? minutes : minutes < 60 * 24 ? minutes / 60 : minutes / (60 * 24);
		String unit = minutes < 60 ? "minute" : minutes < 60 * 24 ? "hour" : "day";
		return amount + " " + unit + (amount == 1 ? "" : "s") + " ago";
	}

	public synchronized String newId()
	{
		return String.valueOf(nextId++);
	}

	public synchronized Member addMember()
	{
		Member member = new Member(newId());
		members.put(member.id, member);
		return member;
	}

	public synchronized Member member(String id)
	{
		return id == null ? null : members.get(id);
	}

	/** The member whose field has this value, ignoring case; null when none has. */
	public synchronized Member memberBy(String field, String value)
	{
		for (Member member : members.values())
		{
			if (!value.equals("") && member.get(field).equalsIgnoreCase(value))
			{
				return member;
			}
		}
		return null;
	}

	public synchronized Relation relate(String kind, String from, String to)
	{
		Relation relation = new Relation(newId(), kind, from, to, System.currentTimeMillis());
		relations.add(relation);
		return relation;
	}

	public synchronized Relation relation(String kind, String from, String to)
	{
		for (Relation relation : relations)
		{
			if (relation.kind.equals(kind) && relation.from.equals(from) && relation.to.equals(to))
			{
				return relation;
			}
		}
		return null;
	}

	public synchronized boolean unrelate(String kind, String from, String to)
	{
		return relations.remove(relation(kind, from, to));
	}

	public synchronized List<Relation> relations(String kind, String from, String to)
	{
		List<Relation> found = new ArrayList<Relation>();
		for (Relation relation : relations)
		{
			if (relation.kind.equals(kind) && (from == null || relation.from.equals(from)) && (to == null || relation.to.equals(to)))
			{
				found.add(relation);
			}
		}
		return found;
	}

	public synchronized Message addMessage(String from, String to, String subject, String text, String attachment)
	{
		Message message = new Message(newId(), from, to, subject, text, attachment, System.currentTimeMillis());
		messages.add(message);
		return message;
	}

	public synchronized void record(String kind, Map<String, String> values)
	{
		Map<String, String> record = new LinkedHashMap<String, String>(values);
		record.put("kind", kind);
		records.add(record);
	}
}
