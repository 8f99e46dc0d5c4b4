/*
 * Part of the stand-in for the app's web API server (see ApiServer): the member lists (favourites,
 * views, blocks, online alerts, crushes received) and clearing the views.
 */
package com.brilalio.desicrush.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.brilalio.desicrush.server.ApiServer.failure;
import static com.brilalio.desicrush.server.ApiServer.object;
import static com.brilalio.desicrush.server.ApiServer.success;

class ListCommands
{
	static void register(ApiServer server)
	{
		server.add("myfavorites", (store, request) -> list(store, request, store.relations("favorite", request.get("userid"), null), true, "favoritescount"));
		server.add("whoaddedme", (store, request) -> list(store, request, store.relations("favorite", null, request.get("userid")), false, "totalcount"));
		server.add("mutualfavorites", (store, request) -> {
			List<Store.Relation> mutual = new ArrayList<Store.Relation>();
			for (Store.Relation relation : store.relations("favorite", request.get("userid"), null))
			{
				if (store.relation("favorite", relation.to, relation.from) != null)
				{
					mutual.add(relation);
				}
			}
			return list(store, request, mutual, true, "totalcount");
		});
		server.add("views", (store, request) -> list(store, request, latestPerMember(store.relations("view", null, request.get("userid")), false), false, "viewscount"));
		server.add("whoiviewed", (store, request) -> list(store, request, latestPerMember(store.relations("view", request.get("userid"), null), true), true, "viewscount"));
		// Visitors names the "views" list "whoviewedme" here.
		server.add("deleteviews", (store, request) -> {
			String me = request.get("userid");
			if (store.member(me) == null)
			{
				return failure("No such member");
			}
			if (request.get("type").equals("whoviewedme"))
			{
				store.relations.removeAll(store.relations("view", null, me));
			} else if (request.get("type").equals("whoiviewed"))
			{
				store.relations.removeAll(store.relations("view", me, null));
			} else
			{
				return failure("Unknown list " + request.get("type"));
			}
			return success("message", "Your views list has been cleared");
		});
		server.add("myblocklist", (store, request) -> list(store, request, store.relations("block", request.get("userid"), null), true, "blocklistcount"));
		server.add("onlinealerts", (store, request) -> list(store, request, store.relations("alert", request.get("userid"), null), true, "totalmembers"));
		// The crushes other members sent me, as the Winks screen lists them.
		server.add("mycrushes", (store, request) -> list(store, request, store.relations("crush", null, request.get("userid")), false, "crushescount"));
	}

	/** The member's latest relation with each other member, oldest first, as the store keeps them. */
	private static List<Store.Relation> latestPerMember(List<Store.Relation> relations, boolean byTo)
	{
		Map<String, Store.Relation> latest = new LinkedHashMap<String, Store.Relation>();
		for (Store.Relation relation : relations)
		{
			String other = byTo ? relation.to : relation.from;
			latest.remove(other);
			latest.put(other, relation);
		}
		return new ArrayList<Store.Relation>(latest.values());
	}

	/**
	 * {"status":"success", countKey: total, "userdetails":[rows]}: newest relation first, each row the
	 * member at the other end. offset and limit, when sent, pick rows offset to limit - 1 (the
	 * screens step both by 10 to show the next page).
	 */
	private static JSONObject list(Store store, ApiServer.Request request, List<Store.Relation> relations, boolean byTo, String countKey) throws Exception
	{
		if (store.member(request.get("userid")) == null)
		{
			return failure("No such member");
		}
		List<Store.Relation> newest = new ArrayList<Store.Relation>(relations);
		Collections.reverse(newest);
		int from = Math.max(0, HomeCommands.number(request.get("offset"), 0));
		int to = Math.min(newest.size(), HomeCommands.number(request.get("limit"), newest.size()));
		JSONArray rows = new JSONArray();
		for (int i = from; i < to; i++)
		{
			Store.Relation relation = newest.get(i);
			rows.put(row(store.member(byTo ? relation.to : relation.from), relation));
		}
		return success(countKey, String.valueOf(newest.size()), "userdetails", rows);
	}

	/** A member as the list screens read a row; blockid and winkid are the relation's id. */
	static JSONObject row(Store.Member member, Store.Relation relation) throws Exception
	{
		String lastOnline = member.get("lastonline");
		long seen = lastOnline.equals("") ? 0 : Long.parseLong(lastOnline);
		String active = seen == 0 ? "" : "Active " + Store.ago(seen);
		String location = !member.get("city").equals("") ? member.get("city") : !member.get("region").equals("") ? member.get("region") : member.get("country");
		return object("userid", member.id, "username", member.get("username"),
				"userimages", member.primaryPhotoText(), "imagecount", String.valueOf(member.photos.size()),
				"userstatus", member.online() ? "online" : "offline", "age", member.ageText(),
				"gender", member.get("gender"), "country", member.get("country"), "location", location, "city", member.get("city"),
				"lastactive", active, "useractive", active, "timeduration", Store.ago(relation.time),
				"blockid", relation.id, "winkid", relation.id);
	}
}
