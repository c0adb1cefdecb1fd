package com.brireria.simulatorSNMP.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.hamcrest.CoreMatchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.registry.LocateRegistry;
import java.util.stream.Stream;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.servlet.Filter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.XmlWebApplicationContext;

import com.brireria.core.dto.BaseFilterConditionDTO;
import com.brireria.simulatorSNMP.rmi.client.console.RmiConsole;
import com.brireria.simulatorSNMP.rmi.commands.IntegerExecutionStatus;
import com.brireria.simulatorSNMP.rmi.dto.TypeDTO;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;
import com.brireria.simulatorSNMP.rmi.types.DeviceState;
import com.brireria.utils.CustomObjectMapper;
import com.fasterxml.jackson.databind.exc.InvalidTypeIdException;

/**
 * Starts the daemon from Main with -c on a copy of the shipped simulator home, then asks its one
 * device over SNMP, over RMI and through the web console's Spring context.
 */
public class SimulatorDaemonTest {

	static int rmiPort;
	static int snmpPort;
	static Path home;

	@BeforeClass
	public static void startDaemon() throws Exception {
		// The tests rewrite configuration and type files in this copy, which leaves the shipped
		// directory unchanged. .war files are left out of the copy.
		home = Files.createTempDirectory("simhome");
		Path shipped = Paths.get("007_brireria/simulator");
		try (Stream<Path> files = Files.walk(shipped)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// Rebuilds the same relative tree under home. Walk order visits each directory
				// before its contents, so createDirectories runs before any file inside it is
				// copied.
				Path target = home.resolve(shipped.relativize(p).toString());
				if (p.toString().endsWith(".war")) {
					continue;
				} else if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target);
				}
			}
		}
		// Binding to port 0 makes the OS pick a free TCP and a free UDP port. Both sockets close
		// at the end of this block, before the daemon binds those ports.
		try (ServerSocket s = new ServerSocket(0); DatagramSocket d = new DatagramSocket(0)) {
			rmiPort = s.getLocalPort();
			snmpPort = d.getLocalPort();
		}
		Path conf = home.resolve("conf/simulator.conf");
		// The replacements only take effect if the shipped file contains exactly SERVER_PORT=43500
		// and SIMULATOR_HOME=.; otherwise the shipped values stay. WEBCONSOLE_CONNECTION is
		// appended and points at the chosen RMI port.
		Files.write(conf, (new String(Files.readAllBytes(conf), StandardCharsets.UTF_8)
				.replace("SERVER_PORT=43500", "SERVER_PORT=" + rmiPort)
				.replace("SIMULATOR_HOME=.", "SIMULATOR_HOME=" + home)
				+ "\nWEBCONSOLE_CONNECTION=127.0.0.1:" + rmiPort + "\n").getBytes(StandardCharsets.UTF_8));
		// Every occurrence of 16100 in devices.conf.xml becomes the chosen UDP port, so the
		// shipped device listens where the SNMP helpers send.
		replace(home.resolve("conf/devices.conf.xml"), "16100", Integer.toString(snmpPort));
		// The daemon runs inside this JVM and is never restarted. Any state one test changes is
		// seen by the next test.
		Main.main(new String[] { "-c", conf.toString() });
	}

	static void replace(Path file, String from, String to) throws IOException {
		Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace(from, to)
				.getBytes(StandardCharsets.UTF_8));
	}

	static PDU send(int type, String oid, String community) throws IOException {
		return send(type, new VariableBinding(new OID(oid)), community);
	}

	static PDU send(int type, VariableBinding binding, String community) throws IOException {
		PDU pdu = new PDU();
		pdu.setType(type);
		pdu.add(binding);
		return send(pdu, SnmpConstants.version2c, community);
	}

	static PDU send(PDU pdu, int version, String community) throws IOException {
		// Waits 3000 ms with 2 retries. A missing answer fails the test here with "no answer"
		// instead of causing a NullPointerException later.
		PDU answer = answer(pdu, version, community, 3000, 2);
		assertNotNull("no answer", answer);
		return answer;
	}

	/** The daemon's answer, or null when none came within the timeout and retries. */
	static PDU answer(PDU pdu, int version, String community, long timeout, int retries) throws IOException {
		// A new Snmp session with its own UDP socket is made for each request and closed in
		// finally, so no listener outlives the call.
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		try {
			snmp.listen();
			CommunityTarget target = new CommunityTarget(GenericAddress.parse("udp:127.0.0.1/" + snmpPort),
					new OctetString(community));
			target.setVersion(version);
			target.setTimeout(timeout);
			target.setRetries(retries);
			ResponseEvent event = snmp.send(pdu, target);
			// getResponse is null when the timeout and retries run out. send asserts against that,
			// while sysNameWithin treats it as no answer yet.
			return event.getResponse();
		} finally {
			snmp.close();
		}
	}

	@Test
	public void answersGetAndGetNextFromTypeFile() throws Exception {
		PDU get = send(PDU.GET, "1.3.6.1.2.1.1.5.0", "public");
		assertEquals("router1", get.get(0).getVariable().toString());

		// GETNEXT from sysName (1.5.0) must return sysLocation (1.6.0), the next OID in the type
		// file, with its value Lab.
		PDU next = send(PDU.GETNEXT, "1.3.6.1.2.1.1.5.0", "public");
		assertEquals(new OID("1.3.6.1.2.1.1.6.0"), next.get(0).getOid());
		assertEquals("Lab", next.get(0).getVariable().toString());
	}

	@Test
	public void answersBulkWithItsOwnCountAfterAGetOfTheSameOid() throws Exception {
		// The GET of the same OID comes first on purpose. The bulk reply must still hold its own
		// five bindings, and since the fifth is 1.6.0, the five successors of 1.1.0 end at
		// sysLocation.
		send(PDU.GET, "1.3.6.1.2.1.1.1.0", "public");
		PDU bulk = new PDU();
		bulk.setType(PDU.GETBULK);
		bulk.setMaxRepetitions(5);
		bulk.add(new VariableBinding(new OID("1.3.6.1.2.1.1.1.0")));
		PDU answer = send(bulk, SnmpConstants.version2c, "public");
		assertEquals(5, answer.size());
		assertEquals(new OID("1.3.6.1.2.1.1.6.0"), answer.get(4).getOid());
	}

	@Test
	public void answersSnmpV3WhileAnotherEngineInTheProcessHasItsOwnUsers() throws Exception {
		// once the agent answers, another SNMPv3 engine in this process registers its security
		// model, as each agent did
		send(PDU.GET, "1.3.6.1.2.1.1.5.0", "public");
		// Adds another USM, with a fresh engine id, to SNMP4J's process-wide SecurityModels
		// singleton after the agent is already answering. The v3 request below must still be
		// served with the agent's own user.
		SecurityModels.getInstance().addSecurityModel(
				new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0));
		// The client's USM is given only to this dispatcher, so simuser with SHA authentication
		// and AES-128 privacy exists only on this client. AUTH_PRIV succeeds only if the agent
		// holds a matching user.
		USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
		usm.addUser(new OctetString("simuser"), new UsmUser(new OctetString("simuser"), AuthSHA.ID,
				new OctetString("simauthpass"), PrivAES128.ID, new OctetString("simprivpass")));
		MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv3(usm));
		Snmp snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
		try {
			snmp.listen();
			UserTarget target = new UserTarget();
			target.setAddress(GenericAddress.parse("udp:127.0.0.1/" + snmpPort));
			target.setVersion(SnmpConstants.version3);
			target.setSecurityLevel(SecurityLevel.AUTH_PRIV);
			target.setSecurityName(new OctetString("simuser"));
			target.setTimeout(3000);
			target.setRetries(1);
			ScopedPDU pdu = new ScopedPDU();
			pdu.add(new VariableBinding(new OID("1.3.6.1.2.1.1.5.0")));
			PDU answer = snmp.send(pdu, target).getResponse();
			assertNotNull("no answer", answer);
			assertEquals("router1", answer.get(0).getVariable().toString());
		} finally {
			snmp.close();
		}
	}

	@Test
	public void answersSetWithNoGetOfItsOidBefore() throws Exception {
		// A GET of a different OID comes first, so the SET reaches sysContact without any earlier
		// read of that OID.
		send(PDU.GET, "1.3.6.1.2.1.2.1.0", "public");
		OID contact = new OID("1.3.6.1.2.1.1.4.0");
		// The SET uses the "private" community. Error status 0 means noError, and the GET that
		// follows must read the new text back.
		PDU set = send(PDU.SET, new VariableBinding(contact, new OctetString("ops@example.com")), "private");
		assertEquals(0, set.getErrorStatus());
		assertEquals("ops@example.com", send(PDU.GET, contact.toString(), "public").get(0).getVariable().toString());

		// The same kind of SET sent as SNMPv1 must also come back with noError.
		PDU v1Set = new PDU();
		v1Set.setType(PDU.SET);
		v1Set.add(new VariableBinding(contact, new OctetString("noc@example.com")));
		assertEquals(0, send(v1Set, SnmpConstants.version1, "private").getErrorStatus());
	}

	@Test
	public void removingAnEmptyTypeKeepsTheDeviceLimit() throws Exception {
		IRMIController daemon = daemon();
		File empty = File.createTempFile("empty", ".txt");
		// An empty temporary file is accepted as a type, and the IntegerExecutionStatus result is
		// the new type's id.
		int emptyType = ((IntegerExecutionStatus) daemon.cmdAddType(empty.getPath())).getResult();
		assertTrue(daemon.cmdRemove(emptyType).isExecutedCorrectly());
		int shippedType = daemon.cmdGetStates().getResult().get(0).getId();
		// After the empty type is removed, adding a device to the shipped type must still give
		// status 10. The port is one above the running device's, so it does not clash with it.
		assertEquals(10, daemon.cmdAddDevice(shippedType, "127.0.0.1", "255.0.0.0",
				Integer.toString(snmpPort + 1), DeviceState.running).getStatus());
	}

	@Test
	public void commandsOnAnUnknownTypeOrAnEmptyTypeAnswerWithTheirStatus() throws Exception {
		IRMIController daemon = daemon();
		// -1 is not a type id. Both bulk commands must answer with status 30 rather than throw.
		assertEquals(30, daemon.cmdStartAll(-1).getStatus());
		assertEquals(30, daemon.cmdStopAll(-1).getStatus());

		File empty = File.createTempFile("empty", ".txt");
		int emptyType = ((IntegerExecutionStatus) daemon.cmdAddType(empty.getPath())).getResult();
		// An empty type file downloads as "". The type is then removed, so later tests that take
		// index 0 of cmdGetStates still find the shipped type.
		assertEquals("", daemon.cmdDownloadTypeFile(emptyType).getResult());
		daemon.cmdRemove(emptyType);
	}

	@Test
	public void savedCopyThenDeviceMovedToAnotherTypeAsARangeAnswersFromThatType() throws Exception {
		IRMIController daemon = daemon();
		Path copy = home.resolve("saved-" + System.nanoTime() + ".xml");
		assertTrue(daemon.cmdSave(copy.toString()).isExecutedCorrectly());
		// The saved copy must contain the patched SNMP port, which shows it was written from the
		// running configuration and not from the shipped one.
		assertTrue(read(copy).contains(Integer.toString(snmpPort)));

		Path devices = home.resolve("conf/devices.conf.xml");
		String original = read(devices);
		// moved.txt is the sample router file with router1 replaced, so a sysName of router2 can
		// only come from the new type.
		Files.write(home.resolve("device/moved.txt"), read(home.resolve("device/sample-router.txt"))
				.replace("router1", "router2").getBytes(StandardCharsets.UTF_8));
		try {
			// The device is switched to moved.txt, and its port becomes the one-port range p-p. No
			// command is sent, so the test polls for up to 20 s until the daemon answers from the
			// new type.
			Files.write(devices, original.replace("device/sample-router.txt", "device/moved.txt")
					.replace("port=\"" + snmpPort + "\"", "port=\"" + snmpPort + "-" + snmpPort + "\"")
					.getBytes(StandardCharsets.UTF_8));
			assertEquals("router2", sysNameWithin(20000, "router2"));
		} finally {
			// The original devices.conf.xml is restored, and the test waits for router1 again, so
			// later tests find the shipped device. The type created for moved.txt is then removed
			// by its path.
			Files.write(devices, original.getBytes(StandardCharsets.UTF_8));
			assertEquals("router1", sysNameWithin(20000, "router1"));
			for (TypeDTO type : daemon.cmdGetStates().getResult()) {
				if (type.getPath().endsWith("moved.txt")) {
					daemon.cmdRemove(type.getId());
				}
			}
		}
	}

	@Test
	public void deviceAddedAfterATypeReplaceServesTheReplacedFile() throws Exception {
		IRMIController daemon = daemon();
		TypeDTO type = daemon.cmdGetStates().getResult().get(0);
		String original = read(Paths.get(type.getPath()));
		try {
			// The type's content is replaced before its device is removed and added again, so the
			// answer below comes from a device created after the replace.
			assertTrue(daemon.cmdReplaceType(type.getId(), original.replace("router1", "replaced")).isExecutedCorrectly());
			assertTrue(daemon.cmdRemove(type.getId(), type.getDevices().get(0).getId()).isExecutedCorrectly());
			// the removed device lets go of its port once a packet wakes its stopping listener
			answer(new PDU(), SnmpConstants.version2c, "public", 500, 1);
			// The re-added device takes the same SNMP port, so the later GET through send reaches
			// it.
			assertEquals("OK", daemon.cmdAddDevice(type.getId(), "127.0.0.1", "255.0.0.0", Integer.toString(snmpPort),
					DeviceState.running).getMessage());
			assertEquals("replaced", send(PDU.GET, "1.3.6.1.2.1.1.5.0", "public").get(0).getVariable().toString());
		} finally {
			// Puts the shipped content back into the type even when an assertion above fails.
			daemon.cmdReplaceType(type.getId(), original);
		}
	}

	static IRMIController daemon() throws Exception {
		// The controller is bound under its service name followed by ':' and the RMI port.
		return (IRMIController) LocateRegistry.getRegistry("127.0.0.1", rmiPort).lookup(IRMIController.SERVICE_NAME + ":" + rmiPort);
	}

	static String read(Path file) throws IOException {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	/** Asks for sysName until it is the expected one or the time is up; returns the last answer. */
	static String sysNameWithin(long millis, String expected) throws Exception {
		String last = null;
		long end = System.currentTimeMillis() + millis;
		// Each attempt uses a 500 ms timeout, no retry and a 500 ms pause. A timeout sets last to
		// null, and the loop stops as soon as the expected name arrives.
		while (!expected.equals(last) && System.currentTimeMillis() < end) {
			PDU pdu = new PDU();
			pdu.add(new VariableBinding(new OID("1.3.6.1.2.1.1.5.0")));
			PDU answer = answer(pdu, SnmpConstants.version2c, "public", 500, 0);
			last = answer == null ? null : answer.get(0).getVariable().toString();
			Thread.sleep(500);
		}
		return last;
	}

	static String console(String command, String... params) throws Exception {
		// RmiConsole prints its results, so both standard streams are sent to one buffer. finally
		// puts the originals back even when runCmd throws.
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(buffer, true, "UTF-8");
		System.setOut(capture);
		System.setErr(capture);
		try {
			new RmiConsole("127.0.0.1", rmiPort).runCmd(command, params);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buffer.toString("UTF-8");
	}

	@Test
	public void webConsoleLogsInThroughWebXmlContextAndReadsDaemonStates() throws Exception {
		XmlWebApplicationContext context = new XmlWebApplicationContext();
		context.setServletContext(new MockServletContext());
		// Loads the web console's own Spring XML from the source tree. Like the other relative
		// paths here, this needs the repository root as the working directory.
		context.setConfigLocation("file:002_brireria/src/main/webapp/WEB-INF/spring/web-console.xml");
		context.refresh();
		// The security filter chain is added by hand, because MockMvc does not pick up servlet
		// filters from the context on its own.
		MockMvc web = MockMvcBuilders.webAppContextSetup(context)
				.addFilters(context.getBean("springSecurityFilterChain", Filter.class)).build();

		// An AJAX login, marked by X-Requested-With, with a bad password gets status 500 and the
		// message text instead of a redirect.
		web.perform(post("/j_spring_security_check").header("X-Requested-With", "XMLHttpRequest")
				.param("j_username", "admin").param("j_password", "wrong"))
				.andExpect(status().isInternalServerError())
				.andExpect(content().string("Login error wrong user name or password"));
		MvcResult login = web.perform(post("/j_spring_security_check").header("X-Requested-With", "XMLHttpRequest")
				.param("j_username", "admin").param("j_password", "admin"))
				.andExpect(status().isOk()).andExpect(content().string("ok")).andReturn();
		// The session from the good login carries the authentication into the getStates request.
		MockHttpSession session = (MockHttpSession) login.getRequest().getSession();
		web.perform(get("/simulator/getStates").session(session)).andExpect(status().isOk())
				.andExpect(content().string(containsString("sample-router.txt")));
		// a login from the plain form goes on to the console page
		web.perform(post("/j_spring_security_check").param("j_username", "admin").param("j_password", "admin"))
				.andExpect(status().is3xxRedirection()).andExpect(redirectedUrl("/"));

		// a JSON body names its class: one of the console's own, and none from elsewhere
		web.perform(post("/auth").contentType(MediaType.APPLICATION_JSON)
				.content("{\"@class\":\"com.brireria.domain.User\",\"userName\":\"admin\",\"password\":\"admin\"}"))
				.andExpect(status().isOk()).andExpect(content().string(containsString("admin")));
		try {
			// The filter value is a typed array that names java.io.File. The mapper must refuse
			// that type id with InvalidTypeIdException, so reaching fail means the value was read.
			context.getBean(CustomObjectMapper.class).readValue("{\"@class\":\"com.brireria.core.dto.BaseFilterConditionDTO\","
					+ "\"dataField\":\"port\",\"operator\":4,\"value\":[\"java.io.File\",\"16100\"]}", BaseFilterConditionDTO.class);
			fail("a value of a class from outside the console was read");
		} catch (InvalidTypeIdException expected) {
		}
		context.close();
	}

	@Test
	public void rmiConsoleRunsCommandsAgainstDaemon() throws Exception {
		// SUMMARY lists the shipped type file. An unknown command and a REMOVE without a type id
		// must each report their error in the captured output.
		assertTrue(console("SUMMARY").contains("sample-router.txt"));
		assertTrue(console("NOSUCHCOMMAND").contains("Invalid command"));
		assertTrue(console("REMOVE").contains("[REMOVE] Failed to remove type"));
	}
}
