/*
 * Part of the stand-in for the app's web API server (see ApiServer): blocks and online alerts.
 */
package com.brilalio.desicrush.server;

import static com.brilalio.desicrush.server.ApiServer.failure;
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
	}
}
