/*
 * Part of the stand-in for the app's web API server (see ApiServer): registration details, the
 * location lists and a member's location.
 */
package com.brilalio.desicrush.server;

import org.json.JSONArray;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.brilalio.desicrush.server.ApiServer.failure;
import static com.brilalio.desicrush.server.ApiServer.object;
import static com.brilalio.desicrush.server.ApiServer.success;

class ProfileCommands
{
	/** The states the server knows, by country id: state id → name and cities (id → name). */
	static final Map<String, Map<String, String[]>> REGIONS = new LinkedHashMap<String, Map<String, String[]>>();

	static
	{
		regions("99", "9901", "Maharashtra", "Mumbai", "Pune");
		regions("99", "9902", "Gujarat", "Ahmedabad", "Surat");
		regions("99", "9903", "Punjab", "Amritsar", "Ludhiana");
		regions("99", "9904", "Delhi", "New Delhi");
		regions("222", "22201", "England", "London", "Leicester", "Birmingham");
		regions("222", "22202", "Scotland", "Glasgow", "Edinburgh");
		regions("13", "1301", "New South Wales", "Sydney");
		regions("13", "1302", "Victoria", "Melbourne");
	}

	private static void regions(String countryId, String regionId, String... nameAndCities)
	{
		if (!REGIONS.containsKey(countryId))
		{
			REGIONS.put(countryId, new LinkedHashMap<String, String[]>());
		}
		REGIONS.get(countryId).put(regionId, nameAndCities);
	}

	static void register(ApiServer server)
	{
		// Registration details of a new account; afterwards the account is complete.
		server.add("registration", (store, request) -> {
			Store.Member member = store.member(request.get("userid"));
			if (member == null)
			{
				return failure("No such member");
			}
			for (Map.Entry<String, String> param : request.params.entrySet())
			{
				if (!param.getKey().equals("apicode") && !param.getKey().equals("userid"))
				{
					member.set(param.getKey(), param.getValue());
				}
			}
			member.set("gender", member.get("gender").toLowerCase());
			member.set("memberstatus", "active");
			return success("message", "Your profile has been saved");
		});
		server.add("getregions", (store, request) -> {
			Map<String, String[]> regions = REGIONS.get(request.get("country"));
			if (regions == null)
			{
				return failure("No states found for this country");
			}
			JSONArray list = new JSONArray();
			for (Map.Entry<String, String[]> region : regions.entrySet())
			{
				list.put(object("id", region.getKey(), "name", region.getValue()[0]));
			}
			return success("regions", object("region", list));
		});
		server.add("getcities", (store, request) -> {
			Map<String, String[]> regions = REGIONS.get(request.get("country"));
			String[] region = regions == null ? null : regions.get(request.get("region"));
			if (region == null)
			{
				return failure("No cities found for this state");
			}
			JSONArray list = new JSONArray();
			for (int i = 1; i < region.length; i++)
			{
				list.put(object("id", request.get("region") + i, "name", region[i]));
			}
			return success("cities", object("city", list));
		});
		// The location by names: country with a zip code (United States, Canada) or a state and city.
		server.add("update_location", (store, request) -> {
			Store.Member member = store.member(request.get("userid"));
			if (member == null)
			{
				return failure("No such member");
			}
			member.set("country", request.get("country"));
			member.set("zipcode", request.get("zipcode"));
			member.set("region", request.get("region"));
			member.set("city", request.get("city"));
			return success("message", "Your location has been updated");
		});
	}
}
