/*
 * Checks that CollectionFilterHelper, asked to sort by the address field, puts a device with a
 * null address ahead of the others and sorts the rest ascending, and that looking up an absent id
 * yields null.
 */
package com.brireria.usercontrol.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.brireria.core.dto.FilterSettingsDTO;
import com.brireria.domain.Device;

/**
 * Sorts and looks up the web console's devices as its device grid does.
 */
public class CollectionFilterHelperTest {

	/**
	 * Sets only the id and address, the two values this test reads back or sorts on.
	 */
	static Device device(long id, String address) {
		Device device = new Device();
		device.setId(id);
		device.setAddress(address);
		return device;
	}

	@Test
	public void sortsDevicesWithoutTheValueFirstAndFindsNoneForAnUnknownId() {
		// Copied into an ArrayList so the list is resizable; ids 1 and 3 start out of address
		// order and id 2 has no address.
		List<Device> devices = new ArrayList<>(
				Arrays.asList(device(1, "10.0.0.2"), device(2, null), device(3, "10.0.0.1")));
		FilterSettingsDTO settings = new FilterSettingsDTO();
		settings.setSortBy("address");
		CollectionFilterHelper<Device> helper = new CollectionFilterHelper<>(Device.class);

		List<Long> ids = new ArrayList<>();
		for (Device device : helper.filterCollection(devices, settings)) {
			ids.add(device.getId());
		}
		assertEquals(Arrays.asList(2L, 3L, 1L), ids);
		// No device has id 99, so the lookup returns null instead of throwing.
		assertNull(helper.getById(devices, 99));
	}
}
