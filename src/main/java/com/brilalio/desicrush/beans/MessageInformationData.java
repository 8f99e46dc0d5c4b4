/*
 * Carries one message and its sender's display details as plain strings, each starting as ""
 * rather than null.
 */
package com.brilalio.desicrush.beans;

/**
 * One message of a conversation.
 */
public class MessageInformationData {

	public String messageid = "", senderid = "", receiverid = "", subject = "", message = "", attachment = "";
	public String username = "", userimage = "", timedifference = "", age = "", messagestatus = "";
}
