/*
 * A plain holder of role fields, all strings defaulting to empty and package-private, with no
 * methods of its own.
 */
package org.cocos2dx.lua.sdk;

public class CreateRoleModel{
	String roleId = "";
	String roleName = "";
	String roleLevel = "";
	String serverId = "";
	String serverName = "";
	String dataType = "";
	String uid = "";
	String roleCTime = "";
	String balance = "";
	String vipLevel = "";
	String partyName = "";
	String rolechangeTime = "";
	String guildName = "";
	String roleType = "";
}
