/*
 * REST endpoints under /simulator that drive a remote simulator through SimulatorRMIService. There
 * are calls to connect, shut down and read its welcome text and version. Others read, start, stop
 * and remove types, or all types at once. The rest manage type files: add, delete, upload,
 * replace, download and validate. Nearly every handler delegates one call and returns the
 * service's value. Where the service returns nothing, the handler answers true once the call comes
 * back without an exception. Remote and I/O exceptions propagate to the exception handler
 * inherited from BaseController.
 */
package com.brireria.controller;

import com.brireria.domain.Type;
import com.brireria.domain.TypeFile;
import com.brireria.service.SimulatorRMIService;
import com.brireria.simulatorSNMP.rmi.commands.BooleanExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.ExecutionStatus;
import com.brireria.simulatorSNMP.rmi.dto.TypeDTO;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/simulator")
public class SimulatorRMIController extends BaseController {

  @Autowired
  private SimulatorRMIService simulatorRMIService;

  @RequestMapping(value = "/connect", method = RequestMethod.GET)
  public @ResponseBody
  Boolean connect() {
    return simulatorRMIService.connect();
  }

  @RequestMapping(value ="/getWelcome", method = RequestMethod.GET)
  public @ResponseBody
  String getWelcome() throws RemoteException {
    return simulatorRMIService.cmdGetWelcome();
  }

  @RequestMapping(value = "/shutdown", method = RequestMethod.GET)
  public @ResponseBody
  Boolean shutdown() throws RemoteException {
    // True here only means cmdShutdown returned without throwing; a failure reaches the exception
    // handler instead.
    simulatorRMIService.cmdShutdown();
    return true;
  }

  @RequestMapping(value = "/getVersion", method = RequestMethod.GET)
  public @ResponseBody
  String getVersion() throws RemoteException {

    return simulatorRMIService.getVersionString();
  }

  @RequestMapping(value = "/getStates", method = RequestMethod.GET)
  public @ResponseBody
  List<TypeDTO> getStates() throws RemoteException {
    return simulatorRMIService.cmdGetStates();
  }

  @RequestMapping(value = "/getState/{typeId}", method = RequestMethod.GET)
  public @ResponseBody
  TypeDTO getState(@PathVariable int typeId) throws RemoteException {
    return simulatorRMIService.cmdGetState(typeId);
  }

  @RequestMapping(value = "/remove/{typeId}", method = RequestMethod.GET)
  public @ResponseBody
  Boolean remove(@PathVariable int typeId) throws RemoteException {
    return simulatorRMIService.cmdRemove(typeId);
  }

  /**
   * The trailing slash separates this all-types mapping from the per-type "/stop/{typeId}"
   * overload below.
   */
  @RequestMapping(value = "/stop/", method = RequestMethod.GET)
  public @ResponseBody
  Boolean stop() throws RemoteException {
    simulatorRMIService.cmdStopAll();
    return true;
  }

  @RequestMapping(value = "/stop/{typeId}", method = RequestMethod.GET)
  public @ResponseBody
  Boolean stop(@PathVariable int typeId) throws RemoteException {
    // The same service method name, overloaded with a type id, limits the stop to that one type.
    simulatorRMIService.cmdStopAll(typeId);
    return true;
  }

  /**
   * Unlike stop, the start endpoints pass on the service's own Boolean rather than a fixed true.
   */
  @RequestMapping(value = "/start/", method = RequestMethod.GET)
  public @ResponseBody
  Boolean start() throws IOException {
    return simulatorRMIService.cmdStartAll();
  }

  @RequestMapping(value = "/start/{typeId}", method = RequestMethod.GET)
  public @ResponseBody
  Boolean start(@PathVariable int typeId)
      throws IOException {
    return simulatorRMIService.cmdStartAll(typeId);
  }

  @RequestMapping(value = "/add/type", method = RequestMethod.POST)
  public @ResponseBody
  ExecutionStatus addType(HttpServletRequest request,
      @RequestBody String path)
      throws RemoteException {
    // The body arrives as raw text. Every pair of backslashes is collapsed to one, so text reading
    // C:\\sim\\a.xml becomes C:\sim\a.xml before it is passed on.
    path = path.replace("\\\\", "\\");
    return simulatorRMIService.cmdAddType(path);
  }

  @RequestMapping(value = "/delete/type", method = RequestMethod.POST)
  public @ResponseBody
  ExecutionStatus deleteType(HttpServletRequest request,
      @RequestBody String path)
      throws RemoteException {
    // The path gets the same backslash collapsing as in addType before the file is deleted.
    path = path.replace("\\\\", "\\");
    return simulatorRMIService.deleteFile(path);
  }

  @RequestMapping(value = "/getTypes", method = RequestMethod.GET)
  public @ResponseBody
  List<Type> getTypes() throws RemoteException {
    return simulatorRMIService.getTypes();
  }

  /**
   * Same element type as getTypes, but filled by the service call that also loads each type's
   * files.
   */
  @RequestMapping(value = "/getTypesAndFiles", method = RequestMethod.GET)
  public @ResponseBody
  List<Type> getTypesAndFiles() throws RemoteException {
    return simulatorRMIService.getTypeAndFiles();
  }

  @RequestMapping(value = "/upload/type", method = RequestMethod.POST)
  public @ResponseBody
  Boolean uploadFile(@RequestBody TypeFile file) throws RemoteException {
    return simulatorRMIService.uploadTypeFile(file.getName(),
        file.getContent());
  }
  
  @RequestMapping(value = "/reload/type", method = RequestMethod.POST)
  public @ResponseBody
  Boolean reloadFile(@RequestBody TypeFile file) throws RemoteException {
    // The file's name field carries the numeric id of the type to replace. A non-numeric name
    // makes parseInt throw NumberFormatException, which reaches the inherited handler.
    return simulatorRMIService.replaceTypeFile(Integer.parseInt(file.getName()),
        file.getContent());
  }

  @RequestMapping(value = "/download/{typeId}", method = RequestMethod.GET)
  public @ResponseBody
  String downloadFile(@PathVariable int typeId)
      throws RemoteException {
    return simulatorRMIService.downloadTypeFile(typeId);
  }

  /**
   * Returns the service's BooleanExecutionStatus for that type unchanged.
   */
  @RequestMapping(value = "/validate/{typeId}", method = RequestMethod.GET)
  public @ResponseBody
  BooleanExecutionStatus validate(@PathVariable int typeId)
      throws RemoteException {
    return simulatorRMIService.validateType(typeId);
  }

  @RequestMapping(value = "/getAvalibleTypes", method = RequestMethod.GET)
  public @ResponseBody
  List<Type> getAvailableTypes() throws RemoteException {
    // Each path becomes a Type paired with its position in the service's list. For example,
    // ["a.xml", "b.xml"] becomes Type("a.xml", 0) and Type("b.xml", 1), so the numbers depend on
    // the order the service returns.
    List<String> paths = simulatorRMIService.getAvailableTypes();
    List<Type> types = new ArrayList<>();
    int index = 0;
    for (String path : paths) {
      types.add(new Type(path, index++));
    }
    return types;
  }

}
