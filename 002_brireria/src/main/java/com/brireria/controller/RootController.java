/*
 * Handles the root-level pages and the session endpoints. It serves the index, login and error
 * views by name. It performs login by building a username/password token from the posted user and
 * storing the provider's result in the security context. It returns the current user through the
 * inherited getLoggedUser. It also hands localized message tables to the client, sending the full
 * key map only when the client's cached copy is out of date.
 */
package com.brireria.controller;

import com.brireria.domain.User;
import com.brireria.security.VxAuthenticationProvider;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class RootController extends BaseController {
  private static Logger logger = Logger.getLogger(RootController.class);

  @Autowired
  private VxAuthenticationProvider authenticationProvider;

  /**
   * The client sends the hash it last received; a matching hash means only "hashCode" comes back
   * and the client keeps its table. For example, a first call with "0" will not match, so every
   * key and its message are returned under "localeMap". The hash is the bundle object's hashCode,
   * so it stays the same only while getBundle returns the same cached instance.
   */
  @RequestMapping(value = "/locale/get/{lang}/{hashCode}", method = RequestMethod.GET)
  public @ResponseBody
  Map<String, Object> getLocale(@PathVariable String lang, @PathVariable String hashCode) {

    ResourceBundle bundle;
    try {
      // An unknown language makes getBundle throw, and the English bundle is used instead.
      bundle = ResourceBundle.getBundle("messages_" + lang);
    } catch (Exception e) {
      bundle = ResourceBundle.getBundle("messages_en");
    }

    String currentHashCode = String.valueOf(bundle.hashCode());
    Map<String, Object> responseMap = new HashMap<>();
    responseMap.put("hashCode", currentHashCode);

    if (!hashCode.equals(currentHashCode)) {

      Map<String, String> localeMap = new HashMap<>();
      Enumeration<String> enu = bundle.getKeys();

      while (enu.hasMoreElements()) {
        String key = enu.nextElement();
        localeMap.put(key, bundle.getString(key));
      }
      responseMap.put("localeMap", localeMap);
    }
    return responseMap;
  }

  @RequestMapping(value = "auth", method = RequestMethod.POST)
  public @ResponseBody
  User authenticate(HttpServletRequest request,
      HttpServletResponse response, @RequestBody User user) {

    // With no posted user, no authentication is attempted and the response reflects whatever user
    // is already in the context.
    if (user != null) {
      Authentication authenticationToken =
          new UsernamePasswordAuthenticationToken(user.getUserName(),
              user.getPassword());
      // If the provider throws, the context is left as it was and the exception goes to the
      // inherited handler.
      SecurityContextHolder.getContext().setAuthentication(
          authenticationProvider.authenticate(authenticationToken));
    }

    // Returns null unless the stored authentication's details are a User.
    return getLoggedUser(request);
  }

  @RequestMapping(value = "/user", method = RequestMethod.GET)
  public @ResponseBody
  User getUser(HttpServletRequest request, HttpServletResponse response) {
    return getLoggedUser(request);
  }

  @RequestMapping(value = "/login", method = RequestMethod.GET)
  public String login(ModelMap model, HttpServletResponse response) {
    // This header accompanies the login view, so a script caller that receives this page instead
    // of data can tell from the header.
    response.addHeader("x-session-expired", "ajax");
    return "login";
  }

  @RequestMapping(value = "/error/404", method = RequestMethod.GET)
  public String error404(ModelMap model) {
    logger.debug("\nRegistered error 404.");
    return "error404";
  }

  @RequestMapping(value = "/error/500", method = RequestMethod.GET)
  public String error500(ModelMap model) {
    logger.debug("\nRegistered error 500.");
    return "error500";
  }

  /**
   * The empty path, "/" and "/index" all resolve to the same index view.
   */
  @RequestMapping(value = { "", "/", "/index" }, method = RequestMethod.GET)
  public String index() {
    return "index";
  }

}
