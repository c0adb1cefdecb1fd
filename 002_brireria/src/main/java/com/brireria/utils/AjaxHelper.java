package com.brireria.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * Tells requests made by the page's scripts (X-Requested-With: XMLHttpRequest) from page loads.
 */
public final class AjaxHelper {

	private AjaxHelper() {
	}

	public static boolean isAjax(HttpServletRequest request) {
		return "XMLHttpRequest".equals(request.getHeader("X-Requested-With"));
	}
}
