package com.brireria.simulatorSNMP.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.brireria.simulatorSNMP.rmi.client.console.RmiConsole;

/**
 * Starts the daemon from Main with -c on a copy of the shipped simulator home, then asks its one
 * device over SNMP.
 */
public class SimulatorDaemonTest {

	static int rmiPort;
	static int snmpPort;

	@BeforeClass
	public static void startDaemon() throws Exception {
		Path home = Files.createTempDirectory("simhome");
		Path shipped = Paths.get("007_brireria/simulator");
		try (Stream<Path> files = Files.walk(shipped)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = home.resolve(shipped.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target);
				}
			}
		}
		try (ServerSocket s = new ServerSocket(0); DatagramSocket d = new DatagramSocket(0)) {
			rmiPort = s.getLocalPort();
			snmpPort = d.getLocalPort();
		}
		Path conf = home.resolve("conf/simulator.conf");
		Files.write(conf, (new String(Files.readAllBytes(conf), StandardCharsets.UTF_8)
				.replace("SERVER_PORT=43500", "SERVER_PORT=" + rmiPort)
				+ "\nSIMULATOR_HOME=" + home + "\n").getBytes(StandardCharsets.UTF_8));
		replace(home.resolve("conf/devices.conf.xml"), "16100", Integer.toString(snmpPort));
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
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		try {
			snmp.listen();
			CommunityTarget target = new CommunityTarget(GenericAddress.parse("udp:127.0.0.1/" + snmpPort),
					new OctetString(community));
			target.setVersion(SnmpConstants.version2c);
			target.setTimeout(3000);
			target.setRetries(2);
			PDU pdu = new PDU();
			pdu.setType(type);
			pdu.add(binding);
			ResponseEvent event = snmp.send(pdu, target);
			assertNotNull("no answer", event.getResponse());
			return event.getResponse();
		} finally {
			snmp.close();
		}
	}

	@Test
	public void answersGetAndGetNextFromTypeFile() throws Exception {
		PDU get = send(PDU.GET, "1.3.6.1.2.1.1.5.0", "public");
		assertEquals("router1", get.get(0).getVariable().toString());

		PDU next = send(PDU.GETNEXT, "1.3.6.1.2.1.1.5.0", "public");
		assertEquals(new OID("1.3.6.1.2.1.1.6.0"), next.get(0).getOid());
		assertEquals("Lab", next.get(0).getVariable().toString());

		OID location = new OID("1.3.6.1.2.1.1.6.0");
		PDU set = send(PDU.SET, new VariableBinding(location, new OctetString("Rack 2")), "private");
		assertEquals(0, set.getErrorStatus());
		assertEquals("Rack 2", send(PDU.GET, location.toString(), "public").get(0).getVariable().toString());
	}

	static String console(String command, String... params) throws Exception {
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
	public void rmiConsoleRunsCommandsAgainstDaemon() throws Exception {
		assertTrue(console("SUMMARY").contains("sample-router.txt"));
		assertTrue(console("NOSUCHCOMMAND").contains("Invalid command"));
	}
}
