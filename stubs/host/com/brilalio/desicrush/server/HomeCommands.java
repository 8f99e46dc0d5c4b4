/*
 * Part of the stand-in for the app's web API server (see ApiServer): crush or not, crushes,
 * favourites, the activity feed and the counters.
 */
package com.brilalio.desicrush.server;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.brilalio.desicrush.server.ApiServer.failure;
import static com.brilalio.desicrush.server.ApiServer.object;
import static com.brilalio.desicrush.server.ApiServer.success;

class HomeCommands
{
	static void register(ApiServer server)
	{
		// A crush from one member to another; when the other already has one on the first, it is mutual.
		server.add("composewink", (store, request) -> {
			Store.Member from = store.member(request.get("fromuserid"));
			Store.Member to = store.member(request.get("touserid"));
			if (from == null || to == null)
			{
				return failure("No such member");
			}
			if (store.relation("crush", from.id, to.id) != null)
			{
				return failure("You have already sent a crush to " + to.get("username"));
			}
			store.relate("crush", from.id, to.id);
			boolean mutual = store.relation("crush", to.id, from.id) != null;
			return success("message", mutual ? "You and " + to.get("username") + " have a crush on each other!" : "Crush sent to " + to.get("username"),
					"mutualcrush", mutual ? "yes" : "no");
		});
		server.add("addfavorites", (store, request) -> {
			Store.Member from = store.member(request.get("userid"));
			Store.Member to = store.member(request.get("favoriteid"));
			if (from == null || to == null)
			{
				return failure("No such member");
			}
			if (store.relation("favorite", from.id, to.id) != null)
			{
				return failure(to.get("username") + " is already in your favorites");
			}
			store.relate("favorite", from.id, to.id);
			return success("message", to.get("username") + " has been added to your favorites");
		});
		server.add("removefavorites", (store, request) -> {
			Store.Member to = store.member(request.get("favoriteid"));
			if (to == null || !store.unrelate("favorite", request.get("userid"), to.id))
			{
				return failure("This member is not in your favorites");
			}
			return success("message", to.get("username") + " has been removed from your favorites");
		});
		// Acts on one suggestion (action crush/no_crush on partnerid; "0" only asks) and answers the
		// next ones: two when only asking, else one in place of the member acted on. Suggestions are
		// registered members of the other gender whom the user hasn't acted on and no block
		// separates; "suggested" relations mark the ones on the cards, so no card shows a member twice.
		server.add("crushornot", (store, request) -> {
			Store.Member user = store.member(request.get("userid"));
			if (user == null)
			{
				return failure("No such member");
			}
			String action = request.get("action");
			String mutual = "no";
			if (action.equals("crush") || action.equals("no_crush"))
			{
				Store.Member partner = store.member(request.get("partnerid"));
				if (partner == null)
				{
					return failure("No such member");
				}
				String kind = action.equals("crush") ? "crush" : "nocrush";
				if (store.relation(kind, user.id, partner.id) == null)
				{
					store.relate(kind, user.id, partner.id);
				}
				store.unrelate("suggested", user.id, partner.id);
				mutual = kind.equals("crush") && store.relation("crush", partner.id, user.id) != null ? "yes" : "no";
			} else
			{
				for (Store.Relation shown : store.relations("suggested", user.id, null))
				{
					store.unrelate("suggested", user.id, shown.to);
				}
			}
			JSONArray suggestions = new JSONArray();
			int wanted = action.equals("0") ? 2 : 1;
			for (Store.Member other : store.members.values())
			{
				if (suggestions.length() < wanted && other != user && other.get("memberstatus").equals("active")
						&& (user.get("gender").equals("") || !other.get("gender").equalsIgnoreCase(user.get("gender")))
						&& store.relation("crush", user.id, other.id) == null && store.relation("nocrush", user.id, other.id) == null
						&& store.relation("suggested", user.id, other.id) == null && !blocked(store, user, other))
				{
					store.relate("suggested", user.id, other.id);
					suggestions.put(object("userid", other.id, "username", other.get("username"), "userimage", other.primaryPhotoText(),
							"countallimages", String.valueOf(other.photos.size()), "age", other.ageText(), "gender", other.get("gender"),
							"location", other.location(), "distance", distance(user, other), "live", other.online() ? "yes" : "no",
							"mutualcrush", store.relation("crush", other.id, user.id) != null ? "yes" : "no"));
				}
			}
			return success("mutual_crush", mutual, "userdetails", suggestions);
		});
		// The members the user may see (everyone, those near the user, the user's favourites), each
		// with the latest thing they did, newest first (then those who did nothing, by joining);
		// rows offset to limit (the end of the window: the app moves both by one page), and their
		// total.
		server.add("activityfeed", (store, request) -> {
			Store.Member user = store.member(request.get("userid"));
			String type = request.get("type");
			if (user == null)
			{
				return failure("No such member");
			}
			if (!type.equals("everyone") && !type.equals("nearme") && !type.equals("favorites"))
			{
				return failure("Unknown activity type " + type);
			}
			List<Store.Member> members = new ArrayList<Store.Member>();
			for (Store.Member other : store.members.values())
			{
				if (other != user && other.get("memberstatus").equals("active") && !blocked(store, user, other)
						&& (!type.equals("favorites") || store.relation("favorite", user.id, other.id) != null)
						&& (!type.equals("nearme") || near(user, other)))
				{
					members.add(other);
				}
			}
			members.sort((a, b) -> Long.compare(latest(store, b) == null ? -Long.parseLong(b.id) : latest(store, b).time,
					latest(store, a) == null ? -Long.parseLong(a.id) : latest(store, a).time));
			JSONArray rows = new JSONArray();
			int offset = Math.max(0, number(request.get("offset"), 0));
			int limit = Math.min(members.size(), number(request.get("limit"), members.size()));
			for (int i = offset; i < limit; i++)
			{
				Store.Member other = members.get(i);
				Store.Relation latest = latest(store, other);
				String activity = latest == null ? "joined DesiCrush" : latest.kind.equals("view") ? "visited a profile"
						: latest.kind.equals("crush") ? "winked at a member" : "added a favorite";
				boolean sentMessage = false;
				for (Store.Message message : store.messages)
				{
					sentMessage |= message.from.equals(user.id) && message.to.equals(other.id);
				}
				boolean crushed = store.relation("crush", user.id, other.id) != null;
				rows.put(object("userid", other.id, "username", other.get("username"), "userimages", other.primaryPhotoText(),
						"photocount", String.valueOf(other.photos.size()), "userstatus", other.online() ? "online" : "offline",
						"age", other.ageText(), "gender", other.get("gender"), "country", other.get("country"), "location", other.location(),
						"city", other.get("city"), "recentactivity", activity, "time", latest == null ? "" : Store.ago(latest.time),
						"activitydate", latest == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(latest.time)),
						"lastactive", other.get("lastonline").equals("") ? "" : Store.ago(Long.parseLong(other.get("lastonline"))),
						"isfavorite", store.relation("favorite", user.id, other.id) != null ? "yes" : "no",
						"crushedinpast", crushed ? "yes" : "no", "sentmessageinpast", sentMessage ? "yes" : "no",
						"mutualcrush", crushed && store.relation("crush", other.id, user.id) != null ? "yes" : "no",
						"membershipstatus", other.get("userstatus")));
			}
			return success("totalcount", String.valueOf(members.size()), "userdetails", rows);
		});
		// The counters of the menu and top bar: unread messages, views, crushes and favourites the
		// user received, and the member's membership and visibility.
		server.add("gettokens", (store, request) -> {
			Store.Member user = store.member(request.get("userid"));
			if (user == null)
			{
				return failure("No such member");
			}
			int unread = 0;
			for (Store.Message message : store.messages)
			{
				unread += message.to.equals(user.id) && !message.read ? 1 : 0;
			}
			return success("messages", String.valueOf(unread), "crushes", String.valueOf(store.relations("crush", null, user.id).size()),
					"views", String.valueOf(store.relations("view", null, user.id).size()), "chats", "0",
					"favorites", String.valueOf(store.relations("favorite", null, user.id).size()),
					"userstatus", user.get("userstatus"), "membershipexpires", user.get("membershipexpires"),
					"visibilitystatus", user.get("visibility"));
		});
	}

	static boolean blocked(Store store, Store.Member a, Store.Member b)
	{
		return store.relation("block", a.id, b.id) != null || store.relation("block", b.id, a.id) != null;
	}

	static String distance(Store.Member a, Store.Member b)
	{
		Double miles = a.miles(b);
		return miles == null ? "" : Math.round(miles) + " miles";
	}

	/** Within 30 miles, or, where either has no position, in the same city. */
	static boolean near(Store.Member a, Store.Member b)
	{
		Double miles = a.miles(b);
		return miles != null ? miles <= 30 : !a.get("city").equals("") && a.get("city").equalsIgnoreCase(b.get("city"));
	}

	/** The member's latest view, crush or favourite of someone, null when none. */
	static Store.Relation latest(Store store, Store.Member member)
	{
		Store.Relation latest = null;
		for (Store.Relation relation : store.relations)
		{
			if (relation.from.equals(member.id) && (relation.kind.equals("view") || relation.kind.equals("crush") || relation.kind.equals("favorite")))
			{
				latest = relation;
			}
		}
		return latest;
	}

	static int number(String value, int otherwise)
	{
		try
		{
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e)
		{
			return otherwise;
		}
	}
}
