/*
 * Part of the stand-in for the app's web API server (see ApiServer): everything it holds, in memory,
 * for the life of the process.
 */
package com.brilalio.desicrush.server;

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
