/*
 * Part of the stand-in for the app's web API server (see ApiServer).
 */
package com.brilalio.desicrush.server;

class SettingsCommands
{
	static void register(ApiServer server)
	{
	}
}
