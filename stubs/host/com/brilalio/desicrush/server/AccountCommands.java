/*
 * Part of the stand-in for the app's web API server (see ApiServer): accounts. Sign up, log in,
 * forgotten password, and Facebook sign-in and linking.
 */
package com.brilalio.desicrush.server;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.brilalio.desicrush.server.ApiServer.failure;
import static com.brilalio.desicrush.server.ApiServer.success;

class AccountCommands
{
	/** The answers on which the app asks for an email by hand; equal to its strings user_enter_fb_email and fb_email_not_valid. */
	static final String ENTER_FB_EMAIL = "Please enter your email to continue with Facebook";
	static final String FB_EMAIL_NOT_VALID = "Your Facebook email is not valid";

	static final String WRONG_LOGIN = "Invalid email or password";
	static final String COMPLETE_REGISTRATION = "Please complete your registration";

	static void register(ApiServer server)
	{
		// A new account answers success with memberstatus "nodetails": the app then runs its
		// registration screens.
		server.add("signup", (store, request) -> {
			if (store.memberBy("email", request.get("email")) != null)
			{
				return failure("An account with this email already exists");
			}
			if (store.memberBy("username", request.get("username")) != null)
			{
				return failure("This username is already taken");
			}
			Store.Member member = newMember(store, request);
			member.set("username", request.get("username"));
			member.set("password", request.get("password"));
			seen(member, request);
			return success("message", "Your account has been created", "userid", member.id, "username", member.get("username"),
					"memberstatus", member.get("memberstatus"));
		});
		server.add("login", (store, request) -> {
			Store.Member member = byPassword(store, request);
			if (member == null)
			{
				return failure(WRONG_LOGIN);
			}
			seen(member, request);
			return loggedIn(member, "You are logged in");
		});
		server.add("forgotpassword", (store, request) -> {
			Store.Member member = store.memberBy("email", request.get("email"));
			if (member == null)
			{
				return failure("No account was found with this email");
			}
			Map<String, String> record = new LinkedHashMap<String, String>();
			record.put("userid", member.id);
			record.put("email", member.get("email"));
			store.record("forgotpassword", record);
			return success("message", "A link to reset your password has been sent to " + member.get("email"));
		});
		// A known Facebook id logs in (or goes on with its registration); an unknown one needs a
		// valid email that no account holds, and becomes a new account.
		server.add("fbconnect", (store, request) -> {
			Store.Member member = store.memberBy("facebookid", request.get("facebookid"));
			if (member == null)
			{
				String email = request.get("email");
				if (request.get("facebookid").equals(""))
				{
					return failure("Facebook did not give your account id");
				}
				if (email.equals("") || email.equals("null"))
				{
					return failure(ENTER_FB_EMAIL);
				}
				if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				{
					return failure(FB_EMAIL_NOT_VALID);
				}
				if (store.memberBy("email", email) != null)
				{
					return failure("An account with this email already exists. Log in with its password to link it with Facebook");
				}
				member = newMember(store, request);
				member.set("facebookid", request.get("facebookid"));
				member.set("username", freeUsername(store, email.substring(0, email.indexOf('@'))));
			}
			seen(member, request);
			if (member.get("memberstatus").equals("nodetails"))
			{
				return nodetails(member);
			}
			return loggedIn(member, "You are logged in with Facebook");
		});
		server.add("associateaccounts", (store, request) -> {
			Store.Member member = byPassword(store, request);
			if (member == null)
			{
				return failure(WRONG_LOGIN);
			}
			Store.Member linked = store.memberBy("facebookid", request.get("facebookid"));
			if (request.get("facebookid").equals("") || (linked != null && linked != member))
			{
				return failure("This Facebook account can't be linked to your account");
			}
			member.set("facebookid", request.get("facebookid"));
			return loggedIn(member, "Your account is now linked with Facebook");
		});
	}

	/** The member with the request's email and password, null when there is none. */
	private static Store.Member byPassword(Store store, ApiServer.Request request)
	{
		Store.Member member = store.memberBy("email", request.get("email"));
		return member != null && !member.get("password").equals("") && member.get("password").equals(request.get("password")) ? member : null;
	}

	private static Store.Member newMember(Store store, ApiServer.Request request)
	{
		Store.Member member = store.addMember();
		member.set("email", request.get("email"));
		member.set("memberstatus", "nodetails");
		member.set("userstatus", "free");
		member.set("visibility", "visible");
		return member;
	}

	/** The device's push token, time zone and the time the member was last seen. */
	private static void seen(Store.Member member, ApiServer.Request request)
	{
		for (String key : new String[] { "token", "timezone", "timezonename" })
		{
			if (!request.get(key).equals(""))
			{
				member.set(key, request.get(key));
			}
		}
		member.set("lastonline", String.valueOf(System.currentTimeMillis()));
	}

	private static String freeUsername(Store store, String wanted)
	{
		String username = wanted;
		for (int i = 2; store.memberBy("username", username) != null; i++)
		{
			username = wanted + i;
		}
		return username;
	}

	/** The answer that sends the app to its registration screens. */
	private static JSONObject nodetails(Store.Member member) throws Exception
	{
		return failure(COMPLETE_REGISTRATION, "memberstatus", "nodetails", "userid", member.id, "username", member.get("username"),
				"gender", member.get("gender"));
	}

	private static JSONObject loggedIn(Store.Member member, String message) throws Exception
	{
		return success("message", message, "userid", member.id, "username", member.get("username"), "gender", member.get("gender"),
				"age", member.ageText(), "memberstatus", member.get("memberstatus"),
				"primaryphoto", member.primaryPhotoText());
	}
}
