// Stand-in for the maker's HTTP helper library com.gy.code (not served by any registry): the session
// cookie store that RequestUtils fills from Set-Cookie answers and sends back on every request.
package com.gy.code.comfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SystemConfig {

	/** The session cookies, each "name=value"; thread-safe (requests run on background threads). */
	public static final List<String> cookies = new CopyOnWriteArrayList<String>();
}
