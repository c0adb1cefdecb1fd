/*
 * Runs one simulated SNMP agent bound to a single UDP address, built on SNMP4J's BaseAgent. The
 * constructor supplies a CustomCommandProcessor, and start links it back to this agent before init
 * and the later setup steps. The overridden hooks fill the transport, message dispatcher, USM
 * users, VACM groups and views, and community table from the ISnmpConfig. Managed objects and a
 * data service are attached from outside through registerManagedObject and setDataService. A bind
 * failure during start is classified into errorType, which callers read through getErrorType.
 */
package com.brireria.simulatorSNMPAgent;

import com.brireria.simulatorSNMP.tools.config.ISnmpConfig;
import com.brireria.simulatorSNMP.tools.config.SecurityEntry;
import com.brireria.simulatorSNMPAgent.custom.CustomCommandProcessor;
import com.brireria.simulatorSNMPAgent.service.IOidDataService;

import java.io.File;
import java.io.IOException;
import java.net.BindException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.TransportMapping;
import org.snmp4j.agent.BaseAgent;
import org.snmp4j.agent.DuplicateRegistrationException;
import org.snmp4j.agent.MOGroup;
import org.snmp4j.agent.ManagedObject;
import org.snmp4j.agent.mo.snmp.RowStatus;
import org.snmp4j.agent.mo.snmp.SnmpCommunityMIB;
import org.snmp4j.agent.mo.snmp.SnmpNotificationMIB;
import org.snmp4j.agent.mo.snmp.SnmpTargetMIB;
import org.snmp4j.agent.mo.snmp.StorageType;
import org.snmp4j.agent.mo.snmp.VacmMIB;
import org.snmp4j.agent.security.MutableVACM;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.SnmpConfigurator;

public class Agent extends BaseAgent {
    private static final String SECURITY_NAME = "cpublic";
    private static final String WRITE_SECURITY_NAME = "cprivate";
    private static final String GROUP_NAME = "v1v2group";
    private static final String V3_GROUP_NAME = "v3group";
    private static final String READ_VIEW_FULL = "fullReadView";
    private static final String WRITE_VIEW_FULL = "fullWriteView";
    private static final String NOTIFY_VIEW_FULL = "fullNotifyView";
    
    /**
     * Timeout in milliseconds handed to the UDP socket in initTransportMappings.
     */
    private static final int SOCKET_TIMEOUT = 30000;
    /**
     * Receive buffer size and the largest accepted inbound message, both 1500 bytes, applied to
     * the single UDP mapping.
     */
    private static final int BUFFER_SIZE = 1500;
    private static final int INBOUND_MESSAGE_SIZE = 1500;
    
    /**
     * Codes stored in errorType by start. 0 is also the field's initial value, so an agent that
     * has not started reports NO_ERROR.
     */
    public static final int NO_ERROR = 0;
    public static final int ADDRESS_IN_USE = 1;
    public static final int CANNOT_ASSIGN_ADDRESS = 2;
    public static final int UNKNOWN_ERROR = 1000;
    
    /**
     * Compared with the start of the BindException message in start, which each JDK words the same
     * up to its own suffix (e.g. ": Cannot bind" or " (Bind failed)"); any other wording falls
     * through to UNKNOWN_ERROR.
     */
    private static final String CANNOT_ASSIGN_ADDRESS_MESSAGE = "Cannot assign requested address";
    private static final String ADDRESS_IN_USE_MESSAGE = "Address already in use";
    
    private Logger logger = LogManager.getLogger(Agent.class);
    
    private String address;
    private int errorType;
    
    private ISnmpConfig snmpConfig;
    
    public Agent(String address, ISnmpConfig snmpConfig) {
        super(new File("conf/tmp/conf." + address.replace('/', '_') + ".agent"),
                new File("conf/tmp/bootCounter." + address.replace('/', '_') + ".agent"),
                new CustomCommandProcessor(new OctetString(MPv3.createLocalEngineID())));
        this.address = address;
        this.snmpConfig = snmpConfig;
    }
    
    /**
     * Left empty because objects are added after construction through registerManagedObject.
     */
    @Override
    protected void registerManagedObjects() {
        
    }
    
    /**
     * Registers given {@link ManagedObject} in server's registry.
     * @param mo {@link ManagedObject} to register
     */
    public void registerManagedObject(ManagedObject mo) {
        try {
            // Overlapping scopes are only logged: the method returns normally, the object stays
            // unregistered and the caller is not told.
            server.register(mo, null);
        } catch (DuplicateRegistrationException ex) {
            logger.error("Agent[{}] failed to register Managed Object. Managed Object registration attempt conflicts with an existing registration because their scopes overlap. {}", address, ex.getMessage());
        }
    }
    
    /**
     * Prints amount of {@link ManagedObject}s registered in server's registry.
     */
    public void printRegistry() {
        logger.debug("register size: {}", server.getRegistry().entrySet().size());
    }
    
    /**
     * Unregisters all managed objects.
     */
    public void unregisterManagedObject() {
        // Clears the registry directly, dropping every registration at once rather than group by
        // group.
        server.getRegistry().clear();
    }
    
    public void unregisterManagedObject(MOGroup moGroup) {
        // Removes the group's objects in the context that BaseAgent's getContext returns for that
        // group.
        moGroup.unregisterMOs(server, getContext(moGroup));
    }
    
    @Override
    protected void addNotificationTargets(SnmpTargetMIB targetMIB,
            SnmpNotificationMIB notificationMIB) {
    }

    @Override
    protected void addViews(VacmMIB vacm) {
        // Puts cpublic and cprivate in GROUP_NAME under both community security models (SNMPv1
        // and SNMPv2c). These are the security names that addCommunities maps the read and write
        // community strings to.
        vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv1, new OctetString(SECURITY_NAME), new OctetString(GROUP_NAME),
                StorageType.nonVolatile);
        vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv2c, new OctetString(SECURITY_NAME), new OctetString(GROUP_NAME),
                StorageType.nonVolatile);
        vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv1, new OctetString(WRITE_SECURITY_NAME),
                new OctetString(GROUP_NAME), StorageType.nonVolatile);
        vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv2c, new OctetString(WRITE_SECURITY_NAME),
                new OctetString(GROUP_NAME), StorageType.nonVolatile);

        // Access for the group is keyed by context name, matched exactly and without
        // authentication. The read community's context gets only the read view, and the write
        // community's context (next entry) gets only the write view. addCommunities sets each
        // community's default context to the community string itself, which ties a request to one
        // of these two entries.
        vacm.addAccess(new OctetString(GROUP_NAME), new OctetString(snmpConfig.getCommunity()),
                SecurityModel.SECURITY_MODEL_ANY, SecurityLevel.NOAUTH_NOPRIV,
                MutableVACM.VACM_MATCH_EXACT, new OctetString(READ_VIEW_FULL),
                new OctetString(), new OctetString(NOTIFY_VIEW_FULL), StorageType.nonVolatile);

        vacm.addAccess(new OctetString(GROUP_NAME), new OctetString(snmpConfig.getWriteCommunity()),
                SecurityModel.SECURITY_MODEL_ANY, SecurityLevel.NOAUTH_NOPRIV,
                MutableVACM.VACM_MATCH_EXACT, new OctetString(),
                new OctetString(WRITE_VIEW_FULL), new OctetString(NOTIFY_VIEW_FULL), StorageType.nonVolatile);
        
        // Each SNMPv3 user gets a group named after its own security name, and its access requires
        // both authentication and privacy.
        for (SecurityEntry entry : snmpConfig.getSecurityEntries().values()) {
            String groupName = entry.getSecurityName();
            vacm.addGroup(SecurityModel.SECURITY_MODEL_USM, new OctetString(entry.getSecurityName()),
                    new OctetString(groupName), StorageType.nonVolatile);
            // With listed contexts, each one is matched exactly and registered on the server. With
            // none, an empty-prefix match lets the user reach any context name.
            if (!entry.getContexts().isEmpty()) {
                for (String context : entry.getContexts()) {
                    vacm.addAccess(new OctetString(groupName), new OctetString(context),
                            SecurityModel.SECURITY_MODEL_USM, SecurityLevel.AUTH_PRIV,
                            MutableVACM.VACM_MATCH_EXACT, new OctetString(READ_VIEW_FULL),
                            new OctetString(WRITE_VIEW_FULL), new OctetString(NOTIFY_VIEW_FULL), StorageType.nonVolatile);
                    getServer().addContext(new OctetString(context));
                }
            } else {
                vacm.addAccess(new OctetString(groupName), new OctetString(""),
                        SecurityModel.SECURITY_MODEL_USM, SecurityLevel.AUTH_PRIV,
                        MutableVACM.VACM_MATCH_PREFIX, new OctetString(READ_VIEW_FULL),
                        new OctetString(WRITE_VIEW_FULL), new OctetString(NOTIFY_VIEW_FULL), StorageType.nonVolatile);
                getServer().addContext(new OctetString(""));
            }
        }

        // All three views include the whole subtree under 1.3 with an empty mask, so they differ
        // only in which access entries reference them.
        vacm.addViewTreeFamily(new OctetString(READ_VIEW_FULL), new OID("1.3"),
                new OctetString(), VacmMIB.vacmViewIncluded, StorageType.nonVolatile);

        vacm.addViewTreeFamily(new OctetString(WRITE_VIEW_FULL), new OID("1.3"),
                new OctetString(), VacmMIB.vacmViewIncluded, StorageType.nonVolatile);

        vacm.addViewTreeFamily(new OctetString(NOTIFY_VIEW_FULL), new OID("1.3"),
                new OctetString(), VacmMIB.vacmViewIncluded, StorageType.nonVolatile);
    }

    @Override
    protected void addUsmUser(USM usm) {
        // A user is added only when both protocol names resolve to OIDs. An unknown authentication
        // protocol is reported before the privacy one is checked, and users whose privacy protocol
        // does not resolve are never added.
        for (SecurityEntry entry : snmpConfig.getSecurityEntries().values()) {
            OID authProtocol = SnmpConfigurator
                    .getAuthProtocolOid(entry.getAuthenticationProtocol());
            OID privProtocol = SnmpConfigurator
                    .getPrivProtocolOid(entry.getPrivacyProtocol());
            if (authProtocol != null) {
                if (privProtocol != null) {
                    UsmUser user = new UsmUser(new OctetString(entry.getSecurityName()), authProtocol,
                            new OctetString(entry.getAuthenticationPassphrase()), privProtocol,
                            new OctetString(entry.getPrivacyPassphrase()));
                    usm.addUser(user.getSecurityName(), null, user);
                } else {
                    logger.warn("Illegal privacy protocol ({}) specified for SNMP v3 - user {} ignored", entry.getPrivacyProtocol(), entry.getSecurityName());
                }
            } else {
                logger.warn("Illegal authentication protocol ({}) specified for SNMP v3 - user {} ignored", entry.getAuthenticationProtocol(), entry.getSecurityName());
            }
        }
    }

    @Override
    protected void initTransportMappings() throws IOException {
        // Exactly one UDP mapping, bound to the constructor's address.
        transportMappings = new TransportMapping[1];
        DefaultUdpTransportMapping tm = new DefaultUdpTransportMapping(new UdpAddress(
                address));
        
        tm.setSocketTimeout(SOCKET_TIMEOUT);
        tm.setReceiveBufferSize(BUFFER_SIZE);
        tm.setMaxInboundMessageSize(INBOUND_MESSAGE_SIZE);
        
        transportMappings[0] = tm;
    }

    /**
     * Starts a Agent's work.
     * 
     * @throws IOException
     */
    public void start() throws IOException {
        ((CustomCommandProcessor) getAgent()).setBaseAgent(this);
        // The processor must know this agent before init runs. A BindException from init is
        // classified by its message text and rethrown, so callers get the exception and can also
        // read the cause through getErrorType. Other IOExceptions pass through without changing
        // errorType.
        try {
            init();
        } catch (BindException e) {
            if (e.getMessage().startsWith(ADDRESS_IN_USE_MESSAGE)) {
                errorType = ADDRESS_IN_USE;
            } else if (e.getMessage().startsWith(CANNOT_ASSIGN_ADDRESS_MESSAGE)) {
                errorType = CANNOT_ASSIGN_ADDRESS;
            } else {
                errorType = UNKNOWN_ERROR;
            }
            
            throw e;
        }
        // Reached only after init succeeded.
        errorType = NO_ERROR;
        addShutdownHook();
        // Registers the contexts named after the community strings, which addCommunities uses as
        // default contexts. When the read and write communities are equal, only one context is
        // added.
        getServer().addContext(new OctetString(snmpConfig.getCommunity()));
        if (!snmpConfig.getCommunity().equals(snmpConfig.getWriteCommunity())) {
            getServer().addContext(new OctetString(snmpConfig.getWriteCommunity()));
        }
        // finishInit, run and the cold-start notification follow init in this order.
        finishInit();
        run();
        sendColdStartNotification();
    }

    @Override
    protected void unregisterManagedObjects() {

    }

    /**
     * Adds {@link SnmpCommunityMIB} to the agent and sets security name.
     */
    @Override
    protected void addCommunities(SnmpCommunityMIB communityMIB) {
        // Maps the read community string to the cpublic security name used in addViews, with the
        // community string also serving as the default context. The row index is the fixed name
        // public2public, whatever the configured string is.
        Variable[] com2sec = new Variable[] { new OctetString(snmpConfig.getCommunity()), // community
                                                                                           // name
                new OctetString(SECURITY_NAME), // security name
                getAgent().getContextEngineID(), // local engine ID
                new OctetString(snmpConfig.getCommunity()), // default context name
                new OctetString(), // transport tag
                new Integer32(StorageType.nonVolatile), // storage type
                new Integer32(RowStatus.active) // row status
        };
        SnmpCommunityMIB.SnmpCommunityEntryRow row = communityMIB
                .getSnmpCommunityEntry().createRow(
                        new OctetString("public2public").toSubIndex(true), com2sec);
        communityMIB.getSnmpCommunityEntry().addRow(row);
        
        // Same layout for the write community, mapped to cprivate and indexed by the fixed name
        // private.
        com2sec = new Variable[] { new OctetString(snmpConfig.getWriteCommunity()), // community
                // name
                new OctetString(WRITE_SECURITY_NAME), // security name
                getAgent().getContextEngineID(), // local engine ID
                new OctetString(snmpConfig.getWriteCommunity()), // default context name
                new OctetString(), // transport tag
                new Integer32(StorageType.nonVolatile), // storage type
                new Integer32(RowStatus.active) // row status
        };
        row = communityMIB
                .getSnmpCommunityEntry().createRow(
                        new OctetString("private").toSubIndex(true), com2sec);
        communityMIB.getSnmpCommunityEntry().addRow(row);
    }

    /**
     * {@inheritDoc}}
     */
    @Override
    protected void initMessageDispatcher() {
        // Builds a dispatcher that accepts SNMPv1, v2c and v3 messages. The USM uses the agent's
        // context engine ID and the boot count from updateEngineBoots. It is this agent's own
        // security model, so other agents in the process keep theirs, and it is set before
        // initSnmpSession is called.
        dispatcher = new MessageDispatcherImpl();
        mpv3 = new MPv3(agent.getContextEngineID().getValue());
        usm = new USM(SecurityProtocols.getInstance(),
                agent.getContextEngineID(), updateEngineBoots());

        mpv3.setSecurityModels(new SecurityModels().addSecurityModel(usm));

        SecurityProtocols.getInstance().addDefaultProtocols();

        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        dispatcher.addMessageProcessingModel(mpv3);
        initSnmpSession();
    }
    
    /**
     * Sets data service for object values.
     * @param dataService {@link IOidDataService} implemented data service
     */
    public void setDataService(IOidDataService dataService) {
        ((CustomCommandProcessor) getAgent()).setDataService(dataService);
    }
    
    /**
     * Returns IP address on which this Agent is working.
     * @return IP address
     */
    public String getAddress() {
        return address;
    }
    
    /**
     * Stops receving thread on given address.
     */
    @Override
    public void stop() {
        // Only a running agent goes through BaseAgent's stop. In any other state, such as after a
        // failed start, the state is just marked stopped.
        if (agentState != STATE_RUNNING) {
            agentState = STATE_STOPPED;
        } else {
            super.stop();
        }
    }
    
    public int getErrorType() {
        return this.errorType;
    }
}
