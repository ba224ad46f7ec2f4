/*
 * Configures access rules fluently: each call either appends a Permisson to one of four static
 * lists (anonymous, denied, passed, login-required) or changes the mode in Config, then returns
 * this for chaining. The lists and the context are static, so every Resource instance edits the
 * same shared rules. A matcher takes the context that is current when its rule is added, and
 * context(...) later pushes a new context into all existing matchers.
 */
package com.mellerex.uas.client.conf;

import com.mellerex.uas.client.api.Permisson;
import com.mellerex.uas.client.impl.SimpleURLMatcher;

import java.util.ArrayList;
import java.util.List;

public class Resource
{

	/**
	 * Read from Config once, when the class is initialised; after that only context(...) changes
	 * it.
	 */
	static String context = Config.getContext();

	public static final List<Permisson> anonymous = new ArrayList<Permisson>();

	public static final List<Permisson> denys = new ArrayList<Permisson>();

	public static final List<Permisson> pass = new ArrayList<Permisson>();

	public static final List<Permisson> login = new ArrayList<Permisson>();

	public Resource blackMode()
	{
		Config.setMode(Config.MODE_BLACK);
		return this;
	}

	public Resource discardServerAccess()
	{
		Config.setDiscardServerAccess(true);
		return this;
	}

	public Resource whiteMode()
	{
		Config.setMode(Config.MODE_WHITE);
		return this;
	}

	public Resource simpleMode()
	{
		Config.setMode(Config.MODE_SIMPLE);
		return this;
	}

	/**
	 * Re-runs the whole pass on any RuntimeException, giving seven attempts (loop 0 to 6) before
	 * rethrowing, so setting the same context twice on a matcher must be harmless.
	 */
	private void resetContext(List<Permisson> pl, String context, int loop)
	{
		try
		{
			for (Permisson p : pl)
				p.getMatcher().setContext(context);
		}
		catch (RuntimeException e)
		{
			if (loop > 5)
				throw e;
			resetContext(pl, context, loop + 1);
		}
	}

	public Resource context(String path)
	{
		if (path == null)
			return this;
		// Matchers are reset only when the path differs from the stored one; a null path leaves
		// everything unchanged.
		if (!path.equals(context))
		{
			List[] ps =
			{ anonymous, denys, pass, login };
			for (List<Permisson> pl : ps)
			{
				resetContext(pl, path, 0);
			}
		}
		context = path;
		Config.setContext(path);
		return this;
	}

	public Resource anonymous(String... urls)
	{
		for (String url : urls)
		{
			Permisson p = new Permisson();
			p.setPath(url);
			p.setLevel(1);
			p.setMatcher(new SimpleURLMatcher(context, url, false));
			anonymous.add(p);
		}
		return this;
	}

	public Resource login(String... urls)
	{
		for (String url : urls)
		{
			Permisson p = new Permisson();
			p.setPath(url);
			p.setLevel(1);
			p.setMatcher(new SimpleURLMatcher(context, url, false));
			login.add(p);
		}
		return this;
	}

	public Resource deny(String url, String... roles)
	{
		Permisson p = new Permisson();
		p.setPath(url);
		p.setLevel(1);
		p.setMatcher(new SimpleURLMatcher(context, url, false));
		if (roles != null && roles.length > 0)
		{
			ArrayList<String> rs = new ArrayList<String>();
			for (String r : roles)
				rs.add(r);
			p.setRoles(rs);
		}
		denys.add(p);
		return this;
	}

	public Resource access(String url, String... roles)
	{
		Permisson p = new Permisson();
		p.setPath(url);
		p.setLevel(1);
		p.setMatcher(new SimpleURLMatcher(context, url, false));
		if (roles != null && roles.length > 0)
		{
			ArrayList<String> rs = new ArrayList<String>();
			for (String r : roles)
				rs.add(r);
			p.setRoles(rs);
		}
		pass.add(p);
		return this;
	}
}
