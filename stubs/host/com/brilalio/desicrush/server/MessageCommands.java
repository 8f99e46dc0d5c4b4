/*
 * Part of the stand-in for the app's web API server (see ApiServer): messages between members, with
 * photo attachments, the threads and the inbox.
 */
package com.brilalio.desicrush.server;

import org.json.JSONArray;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.brilalio.desicrush.server.ApiServer.failure;
import static com.brilalio.desicrush.server.ApiServer.object;
import static com.brilalio.desicrush.server.ApiServer.success;

class MessageCommands
{
	static void register(ApiServer server)
	{
		// A message from one member to another: a text (GET), or a photo with its text (multipart
		// POST, the photo in the part "conversation", the text URL-encoded once more by the app).
		server.add("composemessages", (store, request) -> {
			Store.Member from = store.member(request.get("fromuserid"));
			Store.Member to = store.member(request.get("touserid"));
			if (from == null || to == null)
			{
				return failure("No such member");
			}
			byte[] photo = request.files.get("conversation");
			String text = photo == null ? request.get("message") : URLDecoder.decode(request.get("message"), "UTF-8");
			if (text.trim().equals("") && photo == null)
			{
				return failure("Please enter your message");
			}
			String attachment = "No attachment";
			if (photo != null)
			{
				String name = store.newId() + "_" + request.fileNames.get("conversation").replaceAll("[^A-Za-z0-9._-]", "_");
				store.files.put("attachments/" + name, photo);
				attachment = name + ",Approved";
			}
			store.addMessage(from.id, to.id, request.get("subject"), text, attachment);
			return success("message", "Your message has been sent to " + to.get("username"));
		});
		// The thread between userid and partnerid, newest first up to position limit: the screen shows
		// only the last reply, so pulling for older messages (offset and limit both 10 more) asks for
		// the rows from offset on together with the ones it shows. The messages sent to userid are
		// then read.
		server.add("getoldermessages", (store, request) -> {
			Store.Member me = store.member(request.get("userid"));
			Store.Member partner = store.member(request.get("partnerid"));
			int offset = number(request.get("offset")), limit = number(request.get("limit"));
			if (me == null || partner == null)
			{
				return failure("No such member");
			}
			if (offset < 0 || limit <= offset)
			{
				return failure("Invalid offset or limit");
			}
			List<Store.Message> thread = new ArrayList<Store.Message>();
			for (Store.Message message : store.messages)
			{
				if ((message.from.equals(me.id) && message.to.equals(partner.id)) || (message.from.equals(partner.id) && message.to.equals(me.id)))
				{
					thread.add(0, message);
				}
			}
			JSONArray list = new JSONArray();
			for (Store.Message message : thread.subList(0, Math.min(limit, thread.size())))
			{
				Store.Member sender = store.member(message.from);
				// The record's fields are split on '|', so the text can't hold one.
				list.put(object("message", String.join("|", message.id, String.valueOf(message.time), message.from, message.to, message.subject,
						message.text.replace('|', '/'), message.attachment, partner.get("username"), sender == null ? "" : sender.primaryPhotoText(), Store.ago(message.time), "",
						message.from.equals(me.id) ? "sent" : "received")));
				if (message.to.equals(me.id))
				{
					message.read = true;
				}
			}
			return success("totalcount", String.valueOf(thread.size()), "conversation", object("messages", list));
		});
		// The inbox: one row per member userid exchanged messages with, with the last message and the
		// count of unread ones, newest first.
		server.add("inbox", (store, request) -> {
			Store.Member me = store.member(request.get("userid"));
			if (me == null)
			{
				return failure("No such member");
			}
			Map<String, Store.Message> last = new LinkedHashMap<String, Store.Message>();
			Map<String, Integer> unread = new LinkedHashMap<String, Integer>();
			for (int i = store.messages.size() - 1; i >= 0; i--)
			{
				Store.Message message = store.messages.get(i);
				String partner = message.from.equals(me.id) ? message.to : message.to.equals(me.id) ? message.from : null;
				if (partner == null || store.member(partner) == null)
				{
					continue;
				}
				if (!last.containsKey(partner))
				{
					last.put(partner, message);
					unread.put(partner, 0);
				}
				if (message.to.equals(me.id) && !message.read)
				{
					unread.put(partner, unread.get(partner) + 1);
				}
			}
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Store.Message> row : last.entrySet())
			{
				Store.Member partner = store.member(row.getKey());
				list.put(object("partnerid", partner.id, "username", partner.get("username"), "userimages", partner.primaryPhotoText(),
						"message", row.getValue().text, "timedifference", Store.ago(row.getValue().time), "unreadcount", String.valueOf(unread.get(partner.id))));
			}
			return success("conversations", list);
		});
	}

	private static int number(String value)
	{
		try
		{
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e)
		{
			return -1;
		}
	}
}
