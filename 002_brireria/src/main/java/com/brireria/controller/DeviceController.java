/*
 * REST endpoints under /devices that pass device commands and grid queries straight to
 * DeviceService and return its result as the JSON response body. Remove, stop and start take the
 * type id and device id from the path. Adding a device and fetching a filtered grid take a JSON
 * request body instead. Remote or I/O exceptions are not caught here, so they reach the exception
 * handler inherited from BaseController.
 */
package com.brireria.controller;

import com.brireria.core.dto.FilterSettingsDTO;
import com.brireria.domain.Device;
import com.brireria.service.DeviceService;
import com.brireria.simulatorSNMP.rmi.commands.ExecutionStatus;
import com.brireria.utils.GridResponse;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/devices")
public class DeviceController extends BaseController {

  @Autowired
  private DeviceService deviceService;

  /**
   * Both path segments are bound as ints, so a request like /devices/remove/3/17 addresses device
   * 17 of type 3.
   */
  @RequestMapping(value = "/remove/{typeId}/{deviceId}", method = RequestMethod.GET)
  public @ResponseBody
  Boolean remove(@PathVariable int typeId, @PathVariable int deviceId)
      throws RemoteException {
    return deviceService.cmdRemove(typeId, deviceId);
  }

  @RequestMapping(value = "/stop/{typeId}/{deviceId}", method = RequestMethod.GET)
  public @ResponseBody
  Boolean stop(@PathVariable int typeId, @PathVariable int deviceId)
      throws RemoteException {
    return deviceService.cmdStopDevice(typeId, deviceId);
  }

  @RequestMapping(value = "/start/{typeId}/{deviceId}", method = RequestMethod.GET)
  public @ResponseBody
  Boolean start(@PathVariable int typeId, @PathVariable int deviceId)
      throws IOException {
    return deviceService.cmdStartDevice(typeId, deviceId);
  }

  /**
   * The device is built from the JSON body. The ExecutionStatus returned by the service is sent
   * back unchanged, so the caller sees the outcome of the add.
   */
  @RequestMapping(value = "/add/", method = RequestMethod.POST)
  public @ResponseBody
  ExecutionStatus addDevice(HttpServletRequest request,
      @RequestBody Device device)
      throws RemoteException {
    return deviceService.cmdAddDevice(device);
  }
  
  /**
   * Takes the filter settings from the JSON body and returns the service's GridResponse of
   * matching devices.
   */
  @RequestMapping(value = "/getFiltered", method = RequestMethod.POST)
  public @ResponseBody
  GridResponse<Device> getFiltered(@RequestBody FilterSettingsDTO filterSettings)
      throws IOException {
    return deviceService.getFiltered(filterSettings);
  }

}
