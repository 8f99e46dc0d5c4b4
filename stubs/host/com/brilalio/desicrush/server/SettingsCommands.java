/*
 * Part of the stand-in for the app's web API server (see ApiServer): account settings (email,
 * password, profile visibility, notification settings), premium membership, contact messages and
 * deleting an account.
 */
package com.brilalio.desicrush.server;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.brilalio.desicrush.server.ApiServer.failure;
import static com.brilalio.desicrush.server.ApiServer.object;
import static com.brilalio.desicrush.server.ApiServer.success;

class SettingsCommands
{
	/** The notification settings a member has before saving any, as getnotifications names them. */
	static final Map<String, String> NOTIFICATION_DEFAULTS = new LinkedHashMap<String, String>();

	static
	{
		for (String event : new String[] { "new_message", "crush", "sb_add_me_fav", "read_message", "deleted_message" })
		{
			NOTIFICATION_DEFAULTS.put("email_notifications_" + event, "yes");
			NOTIFICATION_DEFAULTS.put("push_notifications_" + event, "no");
		}
		NOTIFICATION_DEFAULTS.put("push_notifications_turn_on", "no");
		NOTIFICATION_DEFAULTS.put("push_notifications_from_time", "");
		NOTIFICATION_DEFAULTS.put("push_notifications_to_time", "");
	}

	static void register(ApiServer server)
	{
		server.add("changeemail", (store, request) -> {
			Store.Member member = store.member(request.get("userid"));
			String email = request.get("newemail").trim();
			if (member == null)
			{
				return failure("No such member");
			}
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			{
				return failure("Please enter a valid email address");
			}
			Store.Member owner = store.memberBy("email", email);
			if (owner != null && owner != member)
			{
				return failure("This email address is already registered");
			}
			member.set("email", email);
			return success("message", "Your email address has been changed to " + email);
		});
		server.add("changepassword", (store, request) -> {
			Store.Member member = store.member(request.get("userid"));
			if (member == null)
			{
				return failure("No such member");
			}
			if (!member.get("password").equals(request.get("oldpassword")))
			{
				return failure("Your current password is incorrect");
			}
			if (request.get("newpassword").length() < 6)
			{
				return failure("The new password must have at least 6 characters");
			}
			member.set("password", request.get("newpassword"));
			return success("message", "Your password has been changed");
		});
		// "Make it hidden" or "Make it visible"; a hidden member is left out of searches.
		server.add("profilevisibility", (store, request) -> {
			Store.Member member = store.member(request.get("userid"));
			if (member == null)
			{
				return failure("No such member");
			}
			String profile = request.get("profile");
			if (!profile.equals("Make it hidden") && !profile.equals("Make it visible"))
			{
				return failure("Please choose whether your profile is visible or hidden");
			}
			member.set("visibility", profile.equals("Make it hidden") ? "hidden" : "visible");
			return success("message", "Your profile is now " + member.get("visibility"));
		});
		server.add("getnotifications", (store, request) -> {
			Store.Member member = store.member(request.get("userid"));
			if (member == null)
			{
				return failure("No such member");
			}
			Object[] values = new Object[2 * NOTIFICATION_DEFAULTS.size() + 2];
			int i = 0;
			for (String key : NOTIFICATION_DEFAULTS.keySet())
			{
				values[i++] = key;
				values[i++] = member.notifications.containsKey(key) ? member.notifications.get(key) : NOTIFICATION_DEFAULTS.get(key);
			}
			values[i++] = "push_notifications_time_zone";
			values[i] = member.notifications.containsKey("timezonename") ? member.notifications.get("timezonename") : request.get("timezonename");
			return success("notifications_settings", object(values));
		});
		server.add("notifications", (store, request) -> {
			Store.Member member = store.member(request.get("userid"));
			if (member == null)
			{
				return failure("No such member");
			}
			for (String key : NOTIFICATION_DEFAULTS.keySet())
			{
				member.notifications.put(key, request.get(key));
			}
			member.notifications.put("timezone", request.get("timezone"));
			member.notifications.put("timezonename", request.get("timezonename"));
			return success("message", "Your notification settings have been saved");
		});
		// A purchase made in the store: premium for period months from now, or from the end of the
		// membership still running. Each store order counts once.
		server.add("subscription", (store, request) -> {
			Store.Member member = store.member(request.get("userid"));
			if (member == null)
			{
				return failure("No such member");
			}
			if (!request.get("period").matches("[1-9][0-9]*") || request.get("transactionid").equals(""))
			{
				return failure("The purchase could not be verified");
			}
			for (Map<String, String> record : store.records)
			{
				if (record.get("kind").equals("subscription") && record.get("transactionid").equals(request.get("transactionid")))
				{
					return failure("This purchase has already been used");
				}
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar expires = Calendar.getInstance();
			if (member.get("userstatus").equals("gold") && format.parse(member.get("membershipexpires")).after(expires.getTime()))
			{
				expires.setTime(format.parse(member.get("membershipexpires")));
			}
			expires.add(Calendar.MONTH, Integer.parseInt(request.get("period")));
			member.set("userstatus", "gold");
			member.set("membershipexpires", format.format(expires.getTime()));
			store.record("subscription", request.params);
			return success("message", "You are now a premium member", "subscription_expire_date", member.get("membershipexpires"));
		});
		server.add("contact", (store, request) -> {
			if (store.member(request.get("userid")) == null)
			{
				return failure("No such member");
			}
			if (request.get("subject").trim().equals("") || request.get("feedback").trim().equals(""))
			{
				return failure("Please enter a subject and a message");
			}
			store.record("contact", request.params);
			return success("message", "Thank you for contacting us. We will get back to you soon.");
		});
		// The member, the member's photos and everything linking other members to the account.
		server.add("deleteaccount", (store, request) -> {
			Store.Member member = store.member(request.get("userid"));
			if (member == null)
			{
				return failure("No such member");
			}
			store.members.remove(member.id);
			for (Store.Photo photo : member.photos)
			{
				store.files.remove("membersphotos/" + photo.name);
			}
			store.relations.removeIf(relation -> relation.from.equals(member.id) || relation.to.equals(member.id));
			store.messages.removeIf(message -> message.from.equals(member.id) || message.to.equals(member.id));
			return success("message", "Your account has been deleted");
		});
	}
}
