/*
 * Answers the same client queries in-process through GlobalConf's ticket authenticators, user
 * provider and access manager instead of HTTP. The app name, "default" unless passed to the
 * constructor, scopes role and access lookups. A ticket yields a user only when the authenticator
 * returns a ticket marked valid. getLogut and login always return null.
 */
package com.mellerex.uas.client.impl;

import com.mellerex.uas.client.api.UasClient;
import com.mellerex.uas.client.api.User;
import com.mellerex.uas.conf.GlobalConf;
import com.mellerex.uas.server.api.Access;
import com.mellerex.uas.server.api.Role;
import com.mellerex.uas.server.api.Ticket;

import java.util.List;

@SuppressWarnings("deprecation")
public class LocalUasClient implements UasClient {
	private String app="default";

	public LocalUasClient(String app) {
		this.app=app;
	}
	public LocalUasClient(){
		
	}
	@Override
	public User getUserByTicket(String ticket) {
		Ticket tk=GlobalConf.getServiceTicketAuth().auth(ticket,null);
		if(tk!=null&&tk.isVaild())
			return convert(GlobalConf.getUserProvider().findByID(tk.getOwner()));
		return null;
	}

	@Override
	public String getLogut(String url) {
		return null;
	}

	@Override
	public String[] getRoles(String userId) {
		List<Role> rlist=GlobalConf.getAccessMagnger().getRole(userId,app);
		// No roles gives an empty array rather than null. A null entry becomes an empty string so
		// array positions still match the list.
		if(rlist==null||rlist.size()==0)
			return new String[0];
		String[] rs=new String[rlist.size()];
		int i=0;
		for(Role r:rlist){
			if(r!=null)
				rs[i]=r.getCode();
			else
				rs[i]="";
			i++;
		}
		return rs;
	}

	@Override
	public List<Access> getAccess() {
		return GlobalConf.getAccessMagnger().getAccess(app);
	}

	@Override
	public User login(String ticket) {
		return null;
	}

	@Override
	public User getUserByTerminalTicket(String ticket) {
		Ticket tk=GlobalConf.getTerminalAuth().auth(ticket,null);
		if(tk!=null&&tk.isVaild())
			return convert(GlobalConf.getUserProvider().findByID(tk.getOwner()));
		return null;
	}

	private User convert(com.mellerex.uas.server.api.User u){
		if(u==null)
			return null;
		User au=new User();
		au.setId(u.getId());
		au.setAccount(u.getAccount());
		au.setArea(u.getArea());
		au.setAvatar(u.getAvatar());
		au.setBirthdate(u.getBirthdate());
		au.setCellphone(u.getCellphone());
		au.setDeptId(u.getDeptId());
		au.setGender(u.getGender());
		// The hash comes from GlobalConf for the user's id, not from the server-side user object;
		// the other listed fields are copied one to one.
		au.setHash(GlobalConf.getUserHash(u.getId()));
		au.setLevel(u.getLevel());
		au.setMail(u.getMail());
		au.setName(u.getName());
		au.setOrg(u.getOrg());
		au.setOrgId(u.getOrgId());
		au.setPosition(u.getPosition());
		au.setQq(u.getQq());
		au.setSrc(u.getSrc());
		au.setStatus(u.getStatus());
		au.setTitle(u.getTitle());
		return au;
	}
}
