/*
 * Part of the stand-in for the app's web API server (see ApiServer): registration details, the
 * location lists and a member's location, the member's own profile, its details and essays.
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
		// a state whose city list holds an entry with no name, as a server's list can
		regions("222", "22203", "Wales", "", "Cardiff", "Swansea");
		regions("13", "1301", "New South Wales", "Sydney");
		regions("13", "1302", "Victoria", "Melbourne");
	}

	/** The countries the server knows, as the app's country table lists them: name → id. */
	static final Map<String, String> COUNTRY_IDS = new LinkedHashMap<String, String>();

	static
	{
		String[] countries = { "13", "Australia", "17", "Bahrain", "18", "Bangladesh", "38", "Canada", "72", "Fiji",
				"74", "France", "81", "Germany", "92", "Guyana", "99", "India", "103", "Ireland", "110", "Kenya",
				"114", "Kuwait", "129", "Malaysia", "137", "Mauritius", "149", "Nepal", "150", "Netherlands",
				"153", "New Zealand", "161", "Oman", "162", "Pakistan", "173", "Qatar", "184", "Saudi Arabia",
				"188", "Singapore", "193", "South Africa", "195", "Sri Lanka", "212", "Trinidad and Tobago",
				"221", "United Arab Emirates", "222", "United Kingdom", "225", "United States" };
		for (int i = 0; i < countries.length; i += 2)
		{
			COUNTRY_IDS.put(countries[i + 1], countries[i]);
		}
	}

	/** Keeps the ids of the member's country, region and city names ("" for a name the server doesn't know). */
	private static void locationIds(Store.Member member)
	{
		member.set("countryid", COUNTRY_IDS.get(member.get("country")));
		member.set("regionid", "");
		member.set("cityid", "");
		Map<String, String[]> regions = REGIONS.get(member.get("countryid"));
		if (regions == null)
		{
			return;
		}
		for (Map.Entry<String, String[]> region : regions.entrySet())
		{
			if (region.getValue()[0].equalsIgnoreCase(member.get("region")))
			{
				member.set("regionid", region.getKey());
				for (int i = 1; i < region.getValue().length; i++)
				{
					if (region.getValue()[i].equalsIgnoreCase(member.get("city")))
					{
						member.set("cityid", region.getKey() + i);
					}
				}
			}
		}
	}

	/** Where the member lives, as the profile page shows it: "city, region, country" or "zip code, country". */
	private static String location(Store.Member member)
	{
		StringBuilder location = new StringBuilder();
		for (String part : new String[] { member.get("city"), member.get("region"), member.get("zipcode"), member.get("country") })
		{
			if (!part.equals(""))
			{
				location.append(location.length() > 0 ? ", " : "").append(part);
			}
		}
		return location.toString();
	}

	/** The member's photos of one type as the profile lists them: "name,status|name,status". */
	private static String photos(Store.Member member, String type)
	{
		StringBuilder photos = new StringBuilder();
		for (Store.Photo photo : member.photos)
		{
			if (photo.type.equals(type))
			{
				photos.append(photos.length() > 0 ? "|" : "").append(photo.name).append(',').append(photo.status);
			}
		}
		return photos.toString();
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
			locationIds(member);
			return success("message", "Your location has been updated");
		});
		// The member's own profile: photos, basics, details with the location, and essays.
		server.add("get_profile", (store, request) -> {
			Store.Member m = store.member(request.get("userid"));
			if (m == null)
			{
				return failure("No such member");
			}
			return success("username", m.get("username"),
					"userimages", object("imagecount", String.valueOf(m.photos.size()), "primary", photos(m, "primary"),
							"public", photos(m, "public"), "private", photos(m, "private")),
					"Basicinfo", object("aboutme", m.get("aboutme"), "dob", m.get("dob"), "live", m.get("country"),
							"location", location(m), "child", m.get("children"), "zipcode", m.get("zipcode"), "resstatus", m.get("resstatus")),
					"Mydetails", object("looking", m.get("seeking"), "marital", m.get("relationship"), "interested", m.get("interested"),
							"height", m.get("height"), "body", m.get("bodytype"), "religion", m.get("religion"), "caste", m.get("caste"),
							"mothertongue", m.get("mothertongue"), "language", m.get("languages"), "education", m.get("education"),
							"annualinc", m.get("income"), "diet", m.get("diet"), "smoke", m.get("smoke"), "drink", m.get("drink"),
							"occupation", m.get("occupation"), "countryid", m.get("countryid"), "country", m.get("country"),
							"cityid", m.get("cityid"), "city", m.get("city"), "regionid", m.get("regionid"), "region", m.get("region")),
					"MyEssays", object("profheadline", m.get("profheadline"), "selfsumm", m.get("selfsumm"), "idealpartner", m.get("idealpartner"),
							"makehappy", m.get("makehappy"), "career", m.get("career"), "rockstar", m.get("rockstar"), "findme", m.get("findme"),
							"nightstand", m.get("nightstand"), "mp3player", m.get("mp3player"), "dvr", m.get("dvr")));
		});
		// The profile details, under the names registration stores them.
		server.add("updatemydetails", (store, request) -> {
			Store.Member member = store.member(request.get("userid"));
			if (member == null)
			{
				return failure("No such member");
			}
			for (String key : new String[] { "gender", "seeking", "relationship", "dob", "interested", "children", "height", "bodytype",
					"religion", "caste", "mothertongue", "education", "occupation", "income", "diet", "smoke", "drink", "languages" })
			{
				member.set(key, request.get(key));
			}
			member.set("gender", member.get("gender").toLowerCase());
			return success("message", "Your details have been updated");
		});
		// The essays; the headline comes as "profhead" and is kept as registration keeps it.
		server.add("update_essays", (store, request) -> {
			Store.Member member = store.member(request.get("userid"));
			if (member == null)
			{
				return failure("No such member");
			}
			member.set("profheadline", request.get("profhead"));
			member.set("selfsumm", request.get("selfsumm"));
			member.set("idealpartner", request.get("idealpartner"));
			return success("message", "Your essays have been updated");
		});
	}
}
