/*
 * Part of the stand-in for the app's web API server (see ApiServer).
 */
package com.brilalio.desicrush.server;

class ProfileCommands
{
	static void register(ApiServer server)
	{
	}
}
