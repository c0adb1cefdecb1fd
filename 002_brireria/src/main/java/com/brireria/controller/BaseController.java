/*
 * Abstract base for the web controllers. Any exception thrown by a subclass handler ends up in one
 * shared exception handler. It logs the exception, then answers ajax callers with a JSON view of
 * the exception and all other callers with the "error500" view. Subclasses also get two helpers:
 * one reads the user attached to the current security context, and one resolves a message code for
 * the current locale.
 */
package com.brireria.controller;

import com.brireria.domain.User;
import com.brireria.utils.AjaxHelper;
import com.brireria.utils.CustomObjectMapper;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;

@ControllerAdvice
public abstract class BaseController {

  // default header in case the request was made through ajax
  protected static final String AJAX_HEADER = "X-Requested-With=XMLHttpRequest";

  private static Logger logger = Logger.getLogger(BaseController.class);

  @Autowired
  private CustomObjectMapper customObjectMapper;

  /**
   * method designated to catch the exceptions across all controllers
   */
  @ExceptionHandler(Throwable.class)
  @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
  public Object exceptionHandler(
      HttpServletRequest request,
      HttpServletResponse response,
      Exception exception) {

    // Passing the exception as both message and throwable makes log4j print the stack trace along
    // with the text.
    logger.error(exception, exception);

    // check if ajax
    if (AjaxHelper.isAjax(request)) {
      // process the exception to json using the customObjectMapper

      MappingJackson2JsonView jacksonView =
          new MappingJackson2JsonView();
      // The injected mapper replaces Jackson's default, so the exception is serialized with the
      // application's own mapping settings.
      jacksonView.setObjectMapper(this.customObjectMapper);
      ModelAndView model = new ModelAndView(jacksonView);
      // Ajax clients find the serialized exception under the key "exception" in the JSON body.
      model.addObject("exception", exception);
      return model;
    }

    // process the response to 500 error page
    return new ModelAndView("error500");

  }

  /**
   * Reads the details object of the current authentication. Any failure, such as no authentication
   * (NullPointerException) or details that are not a User (ClassCastException), is caught and
   * yields null. The request argument is not read.
   */
  protected User getLoggedUser(HttpServletRequest request) {
    User loggedUser = null;
    try {

      loggedUser = (User) SecurityContextHolder.getContext().getAuthentication().getDetails();

    } catch (Exception e) {
      loggedUser = null;
    }
    return loggedUser;
  }

  /**
   * Loads the bundle "messages_" plus the locale's language, for example "messages_de" for de_DE,
   * and falls back to "messages_en" when that bundle cannot be loaded. A code missing from the
   * chosen bundle still throws from getString.
   */
  protected String translate(String code) {
    Locale locale = LocaleContextHolder.getLocale();
    String langCode = locale.getLanguage();
    ResourceBundle bundle;
    try {
      bundle = ResourceBundle.getBundle("messages_" + langCode);
    } catch (Exception ex) {
      bundle = ResourceBundle.getBundle("messages_en");
    }
    return bundle.getString(code);
  }

}
