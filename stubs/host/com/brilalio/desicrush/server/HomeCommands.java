/*
 * Part of the stand-in for the app's web API server (see ApiServer): crushes and favourites.
 */
package com.brilalio.desicrush.server;

import static com.brilalio.desicrush.server.ApiServer.failure;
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
	}
}
