/*
 * Front end for authentication that delegates every call to the providers configured in
 * GlobalConf: user/password auth, client, service and terminal ticket auth, and user lookup by id.
 * A failed password login or a failed client token is reported to the access control unit. Failed
 * service and terminal tokens are only logged. A valid ticket is turned into a User by looking up
 * its owner id. The key field is stored and exposed, but none of these methods read it.
 */
package com.mellerex.uas.server.impl;

import com.mellerex.tools.Log;
import com.mellerex.tools.Logger;
import com.mellerex.uas.acu.api.AccessControlUnit;
import com.mellerex.uas.conf.GlobalConf;
import com.mellerex.uas.server.api.Ticket;
import com.mellerex.uas.server.api.User;

public class BaseAuthManager {
	static Log log=Logger.getLogger(BaseAuthManager.class);
public BaseAuthManager(String key){
		this.key=key;
	}
	String key;
	public BaseAuthManager(){
		
	}
	/**
	 * 验证用户名和密码
	 */
	public User authUser(String account,String pwd,String ip,String devId){
		// A null user, whether from an unknown account or a wrong password, is recorded as a
		// failed login against the account, ip and device id.
		User u= GlobalConf.getUserAuth().auth(account, pwd);
		if(u==null)
			GlobalConf.getAccessControlUnit().failLogin(account, ip, devId);
		return u;
	}
	/**
	 * 验证资源密码
	 * @return
	 */
	public boolean authCode(String code,String ticket){
		return GlobalConf.getUserAuth().authCode(code, ticket);
	}
	/**
	 * 获取带target的token，
	 * @param owner
	 * @param target
	 * @return
	 */
	public  String genClientToken(String remoteHost,String owner,String target){
		// Client tokens pass expire 0. Under AbstractPasswder that means the token never expires.
		return GlobalConf.getClientTicketAuth().genToken(remoteHost,owner,target,"client",0);
	}
	/**
	 * 获取带service的token
	 * @param target
	 * @return
	 */
	public  String genServiceToken(String remoteHost,String owner,String target){
		// Service tokens pass expire 1. Under AbstractPasswder that is one minute.
		return GlobalConf.getServiceTicketAuth().genToken(remoteHost,owner,target,"service",1);
	}
	/**
	 * 通过ID查用户
	 * @param id
	 * @return
	 */
	public User findUserbyId(String id){
		return GlobalConf.getUserProvider().findByID(id);
	}
	/**
	 * 验证终端请求的token
	 * @param token
	 * @param target
	 * @return
	 */
	public User authClientToken(String remoteHost,String token,String target,String devId){
		// The ticket can be null, for example when DefaultAuth gets a null token. In that case the
		// failure is reported with ERROR_OTHER instead of a ticket error code.
		Ticket tk=GlobalConf.getClientTicketAuth().auth(token,target);
		if(tk!=null && tk.isVaild()){
			return GlobalConf.getUserProvider().findByID(tk.getOwner());
		}else{
			int type=AccessControlUnit.ERROR_OTHER;
			if(tk!=null) type=tk.getErrorCode();
			GlobalConf.getAccessControlUnit().fail(token, remoteHost, devId,type);
		}
			
		return null;
	}
	/**
	 * 验证TC终端的token
	 * @param token
	 * @return
	 */
	public User authTerminalToken(String token){
		// Passing a null target means the device code in the token is not checked.
		Ticket tk=GlobalConf.getTerminalAuth().auth(token,null);
		if(tk!=null && tk.isVaild()){
			return GlobalConf.getUserProvider().findByID(tk.getOwner());
		}else{
			log.info("TC token:",token,"\tERR:",tk==null?null:tk.getErrorCode());
		}
			
		return null;
	}
	/**
	 * 验证服务器请求的token
	 * @param token
	 * @return
	 */
	public User authServiceToken(String remoteHost,String token,String devId){
	
		Ticket tk=GlobalConf.getServiceTicketAuth().auth(token,null);
		if(tk!=null && tk.isVaild()){
			return GlobalConf.getUserProvider().findByID(tk.getOwner());
		}else{
			log.info("ST host:",remoteHost,"\ttoken:",token,"\tERR:",tk==null?null:tk.getErrorCode());
		}
			
		return null;
	}

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getVersion() {
		// The version reported is the auth type name of the service ticket auth.
		return GlobalConf.getServiceTicketAuth().getAuthType();
	}
	public String getUserHash(String id){
		return GlobalConf.getUserHash(id);
	}
	
	
	
}
