/*
 * Part of the stand-in for the app's web API server (see ApiServer): the search, the contact filters,
 * another member's profile, blocks, online alerts, reports and forwarded profiles.
 */
package com.brilalio.desicrush.server;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.brilalio.desicrush.server.ApiServer.failure;
import static com.brilalio.desicrush.server.ApiServer.object;
import static com.brilalio.desicrush.server.ApiServer.success;

class SearchCommands
{
	static void register(ApiServer server)
	{
		server.add("blockuser", (store, request) -> {
			Store.Member to = store.member(request.get("touserid"));
			if (to == null || store.member(request.get("fromuserid")) == null)
			{
				return failure("No such member");
			}
			if (store.relation("block", request.get("fromuserid"), to.id) != null)
			{
				return failure(to.get("username") + " is already blocked");
			}
			store.relate("block", request.get("fromuserid"), to.id);
			return success("message", to.get("username") + " has been blocked");
		});
		server.add("unblockuser", (store, request) -> {
			Store.Member to = store.member(request.get("touserid"));
			if (to == null || !store.unrelate("block", request.get("fromuserid"), to.id))
			{
				return failure("This member is not in your block list");
			}
			return success("message", to.get("username") + " has been unblocked");
		});
		// More sends the member as userid, the alerts list as fromuserid.
		server.add("addonlinealert", (store, request) -> {
			Store.Member to = store.member(request.get("partnerid"));
			if (to == null || store.member(request.get("userid")) == null)
			{
				return failure("No such member");
			}
			if (store.relation("alert", request.get("userid"), to.id) != null)
			{
				return failure("An online alert for " + to.get("username") + " is already set");
			}
			store.relate("alert", request.get("userid"), to.id);
			return success("message", "You will be alerted when " + to.get("username") + " is online");
		});
		server.add("removeonlinealert", (store, request) -> {
			Store.Member to = store.member(request.get("partnerid"));
			String from = request.params.containsKey("fromuserid") ? request.get("fromuserid") : request.get("userid");
			if (to == null || !store.unrelate("alert", from, to.id))
			{
				return failure("No online alert is set for this member");
			}
			return success("message", "The online alert for " + to.get("username") + " has been removed");
		});
		server.add("quicksearch", (store, request) -> {
			Store.Member user = store.member(request.get("userid"));
			if (user == null)
			{
				return failure("No such member");
			}
			// The position the search was made from is the member's position from now on.
			if (!request.get("latitude").equals("") && !request.get("longitude").equals(""))
			{
				user.set("latitude", request.get("latitude"));
				user.set("longitude", request.get("longitude"));
			}
			List<Store.Member> found = new ArrayList<Store.Member>();
			for (Store.Member member : store.members.values())
			{
				if (matches(store, user, member, request))
				{
					found.add(member);
				}
			}
			String order = request.get("order");
			if (order.equals("distancesearch") || order.equalsIgnoreCase("Distance"))
			{
				found.sort(Comparator.comparingDouble(member -> {
					Double miles = user.miles(member);
					return miles == null ? Double.MAX_VALUE : miles;
				}));
			} else if (order.equalsIgnoreCase("Last Active"))
			{
				found.sort(Comparator.comparingLong(member -> -number(member.get("lastonline"))));
			} else if (order.equalsIgnoreCase("Newest"))
			{
				found.sort(Comparator.comparingLong(member -> -number(member.id)));
			}
			// The app pages with offset and limit moving together by 20: limit is the end of the page.
			int from = (int) Math.max(0, number(request.get("offset")));
			int to = (int) Math.min(found.size(), number(request.get("limit")));
			JSONArray list = new JSONArray();
			for (int i = from; i < to; i++)
			{
				Store.Member member = found.get(i);
				Double miles = user.miles(member);
				list.put(object("userid", member.id, "username", member.get("username"),
						"userimage", member.primaryPhotoText(), "totalphotos", String.valueOf(member.photos.size()),
						"gender", member.get("gender"), "country", member.get("country"), "city", member.get("city"),
						"location", member.location(), "lastactive", lastOnline(member), "profile", member.get("profheadline"),
						"membershipstatus", member.get("userstatus"), "mutualcrush", mutualCrush(store, user, member)));
				if (miles != null)
				{
					list.getJSONObject(i - from).put("distancesearch", ApiServer.enc(Math.round(miles) + " miles"));
				}
			}
			return success("totalresults", String.valueOf(found.size()), "members", object("member", list));
		});
		server.add("getfilters", (store, request) -> {
			Store.Member member = store.member(request.get("userid"));
			if (member == null)
			{
				return failure("No such member");
			}
			if (!value(member.filters, "type").equals("filters"))
			{
				return success("type", "everyone");
			}
			Object[] reply = new Object[FILTERS.length * 2 + 2];
			reply[0] = "type";
			reply[1] = "filters";
			for (int i = 0; i < FILTERS.length; i++)
			{
				reply[2 * i + 2] = FILTERS[i];
				reply[2 * i + 3] = member.filters.get(FILTERS[i]);
			}
			return success(reply);
		});
		// setfilters sends the ranges in halves and the income as salary; getfilters answers age,
		// height and income, as SetFilters reads them.
		server.add("setfilters", (store, request) -> {
			Store.Member member = store.member(request.get("userid"));
			if (member == null)
			{
				return failure("No such member");
			}
			String type = request.get("type");
			if (!type.equals("everyone") && !type.equals("filters"))
			{
				return failure("Please choose who can contact you");
			}
			member.filters.clear();
			member.filters.put("type", type);
			if (type.equals("filters"))
			{
				for (String name : FILTERS)
				{
					member.filters.put(name, request.get(name));
				}
				member.filters.put("age", request.get("agefrom").trim() + " to " + request.get("ageto").trim());
				String heightFrom = height(request.get("heightfrom")), heightTo = height(request.get("heightto"));
				member.filters.put("height", heightFrom.equals("") && heightTo.equals("") ? "" : heightFrom + " to " + heightTo);
				member.filters.put("income", request.get("salary"));
			}
			return success("message", "Your contact filters have been saved");
		});
		server.add("get_partner_profile", (store, request) -> {
			Store.Member user = store.member(request.get("userid"));
			Store.Member member = store.member(request.get("partnerid"));
			if (user == null || member == null)
			{
				return failure("No such member");
			}
			if (!user.id.equals(member.id))
			{
				store.unrelate("view", user.id, member.id);
				store.relate("view", user.id, member.id);
			}
			Double miles = user.miles(member);
			String[] photos = { "", "", "" };
			for (Store.Photo photo : member.photos)
			{
				int kind = photo.type.equals("primary") ? 0 : photo.type.equals("private") ? 2 : 1;
				photos[kind] += (photos[kind].equals("") ? "" : "|") + photo.name + "," + photo.status;
			}
			List<String> interested = new ArrayList<String>();
			for (String label : member.get("interested").split(","))
			{
				int code = Arrays.asList("", "Friendship", "Dating", "Marriage", "Networking").indexOf(label.trim());
				interested.add(code > 0 ? String.valueOf(code) : label.trim().matches("\\d+") ? label.trim() : "");
			}
			Map<String, String> filters = member.filters;
			String[] age = value(filters, "age").split(" to ", 2), height = value(filters, "height").split(" to ", 2);
			boolean sent = false;
			for (Store.Message message : store.messages)
			{
				sent |= message.from.equals(user.id) && message.to.equals(member.id);
			}
			return success("username", member.get("username"), "onlinealert", yesNo(store.relation("alert", user.id, member.id) != null),
					"lastonline", lastOnline(member), "country", member.get("country"), "statusmessage", member.get("profheadline"),
					"userstatus", member.online() ? "online" : "offline", "location", member.location(),
					"distance", miles == null ? "" : String.valueOf(Math.round(miles)),
					"isfavorite", yesNo(store.relation("favorite", user.id, member.id) != null),
					"isblocked", yesNo(store.relation("block", user.id, member.id) != null),
					"isbuddylist", yesNo(store.relation("favorite", user.id, member.id) != null && store.relation("favorite", member.id, user.id) != null),
					"crushedinpast", yesNo(store.relation("crush", user.id, member.id) != null), "sentmessageinpast", yesNo(sent),
					"mutualcrush", mutualCrush(store, user, member), "membershipstatus", member.get("userstatus").equals("gold") ? "Gold" : "Free",
					"userimages", object("imagecount", String.valueOf(member.photos.size()), "primary", photos[0], "public", photos[1], "private", photos[2]),
					"userbasicinfo", object("gender", member.get("gender"), "dob", member.get("dob"), "age", member.ageText(),
							"child", member.get("children"), "interested", String.join(",", interested), "height", member.get("height"),
							"body", member.get("bodytype"), "religion", member.get("religion"), "caste", member.get("caste"),
							"language", member.get("languages"), "education", member.get("education"), "occupation", member.get("occupation"),
							"annualinc", member.get("income"), "diet", member.get("diet"), "smoke", member.get("smoke"), "drink", member.get("drink"),
							"selfsumm", member.get("selfsumm"), "idealpartner", member.get("idealpartner")),
					"userhobbies", object("myhobbies", member.get("myhobbies"), "myinterest", member.get("myinterest"), "myfavmusic", member.get("myfavmusic"),
							"myfavreads", member.get("myfavreads"), "mymovies", member.get("mymovies"), "mysports", member.get("mysports"),
							"mycuisine", member.get("mycuisine"), "mydresstyle", member.get("mydresstyle")),
					"partnerpreference", object("gender", member.get("seeking"), "agefrom", age[0], "ageto", age.length > 1 ? age[1] : "",
							"havechildren", value(filters, "child"), "heightfrom", height[0], "heightto", height.length > 1 ? height[1] : "",
							"body", value(filters, "bodytype"), "religions", value(filters, "religion"), "castes", value(filters, "caste"),
							"mothertongue", value(filters, "mothertongue"), "education", value(filters, "education"),
							"occupation", value(filters, "occupation"), "income", value(filters, "income"), "diet", value(filters, "diet"),
							"smoke", value(filters, "smokes"), "drink", value(filters, "drinks"), "languages", value(filters, "language"),
							"maritalstatus", value(filters, "marital"), "residencystatus", value(filters, "residency"),
							"interested", value(filters, "interested")));
		});
		server.add("reportuser", (store, request) -> {
			Store.Member to = store.member(request.get("touserid"));
			if (to == null || store.member(request.get("fromuserid")) == null)
			{
				return failure("No such member");
			}
			if (request.get("reason").equals("") || request.get("description").equals(""))
			{
				return failure("Please give a reason and a description");
			}
			store.record("report", request.params);
			return success("message", "Thank you. Your report about " + to.get("username") + " has been sent to our team");
		});
		server.add("forwarduser", (store, request) -> {
			Store.Member to = store.member(request.get("touserid"));
			if (to == null || store.member(request.get("fromuserid")) == null)
			{
				return failure("No such member");
			}
			if (!request.get("friendemail").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			{
				return failure("Please enter a valid email");
			}
			store.record("forward", request.params);
			return success("message", "The profile of " + to.get("username") + " has been sent to " + request.get("friendemail"));
		});
	}

	/** The filters under the names getfilters answers (besides type), as setfilters stores them. */
	static final String[] FILTERS = { "age", "marital", "interested", "residency", "distance", "child", "height", "bodytype", "education",
			"occupation", "income", "religion", "caste", "mothertongue", "language", "diet", "smokes", "drinks" };

	/** Whether the member is one the user's search finds. */
	private static boolean matches(Store store, Store.Member user, Store.Member member, ApiServer.Request request)
	{
		if (member == user || !member.get("memberstatus").equals("active") || member.get("visibility").equals("hidden")
				|| store.relation("block", user.id, member.id) != null || store.relation("block", member.id, user.id) != null)
		{
			return false;
		}
		String lookingFor = request.get("lookingfor").toLowerCase(Locale.US);
		if (lookingFor.endsWith("women") && !member.get("gender").equals("female") || lookingFor.endsWith(" men") && !member.get("gender").equals("male"))
		{
			return false;
		}
		int age = member.age();
		if (age >= 0 && (age < number(request.get("agefrom").trim()) || age > number(request.get("ageto").trim())))
		{
			return false;
		}
		if (!request.get("religion").equals("") && !request.get("religion").equalsIgnoreCase(member.get("religion"))
				|| !request.get("caste").equals("") && !request.get("caste").equalsIgnoreCase(member.get("caste"))
				|| !request.get("locatedin").equals("") && !request.get("locatedin").equalsIgnoreCase(member.get("country")))
		{
			return false;
		}
		if (!request.get("interestedin").equals("") && !member.get("interested").equals(""))
		{
			List<String> wanted = Arrays.asList(request.get("interestedin").toLowerCase(Locale.US).split("\\s*,\\s*"));
			boolean shared = false;
			for (String interest : member.get("interested").toLowerCase(Locale.US).split("\\s*,\\s*"))
			{
				shared |= wanted.contains(interest);
			}
			if (!shared)
			{
				return false;
			}
		}
		if (request.get("photosonly").equals("1") && member.photos.isEmpty() || request.get("onlinenow").equals("1") && !member.online())
		{
			return false;
		}
		Double miles = user.miles(member);
		return miles == null || request.get("milesaway").equals("") || miles <= number(request.get("milesaway"));
	}

	static String lastOnline(Store.Member member)
	{
		long time = number(member.get("lastonline"));
		return time <= 0 ? "" : new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US).format(new Date(time));
	}

	static String mutualCrush(Store store, Store.Member user, Store.Member member)
	{
		return yesNo(store.relation("crush", user.id, member.id) != null && store.relation("crush", member.id, user.id) != null);
	}

	static String yesNo(boolean yes)
	{
		return yes ? "yes" : "no";
	}

	/** A height half as SetFilters sends it ("5  2 ", its words taken out) as the label it showed. */
	private static String height(String half)
	{
		String[] numbers = half.trim().split("\\s+");
		return numbers.length == 2 && half.matches("[\\d\\s]+") ? numbers[0] + " feet " + numbers[1] + " inches" : half.trim();
	}

	private static String value(Map<String, String> map, String key)
	{
		String value = map.get(key);
		return value == null ? "" : value;
	}

	private static long number(String text)
	{
		try
		{
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
