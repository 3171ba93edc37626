/*
 * Plays one database program through the agent application once, in @BeforeAll, and lets each test
 * inspect what that single run left behind. The evidence is the virtualisation server's kept
 * registrations, logs and events, the profile server's profiles and requests, the recorded
 * debugger commands and rows in the Derby simulation database. Setup copies the example's SQL,
 * rules, registration and program into a temporary home, swaps their fixed ports for free ones and
 * adds two statements to the program. It then points the agent at these files through system
 * properties and starts it with a proxy application context. Most checks use setBefore, which
 * returns the debugger command issued just before a statement was skipped.
 */
package com.hcl.products.test.it.dbgzagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.debug.pdt.daas.DAASApplication;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.derby.drda.NetworkServerControl;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.servers.dtcn.DtcnServer;
import stubs.servers.vie.VieServer;

/**
 * The agent started as Equinox starts it (DB2zAgentApplication.start with a context), with the example's registration,
 * rules and program (examples/src/main/resources/db2z) on free ports: the stand-in virtualisation server, debug service
 * and profile service, and the simulation database served by Derby's network server. The program is played once; each
 * test looks at what one job left behind.
 */
class DB2zAgentApplicationTest {

    /**
     * Relative to the working directory, so the tests must run from a module folder beside
     * examples.
     */
    private static final Path EXAMPLE = Path.of("../examples/src/main/resources/db2z");
    private static VieServer vie;
    private static DtcnServer profiles;
    private static Path rules;
    private static Connection simulation;
    private static List<String> debugger;
    private static int daasPort;

    @BeforeAll
    static void playTheProgram(@TempDir Path home) throws Exception {
        int derbyPort = freePort();
        // Derby's network server listens on a free loopback port that the rules are rewritten to
        // use, while this test reaches the same in-memory database through the embedded memory
        // URL.
        new NetworkServerControl(InetAddress.getLoopbackAddress(), derbyPort).start(null);
        simulation = DriverManager.getConnection("jdbc:derby:memory:db2zsim;create=true");
        // SQL line comments are stripped before splitting on semicolons, so a comment cannot split
        // or hide a statement, and blank pieces are skipped.
        for (String sql : Files.readString(EXAMPLE.resolve("simulation.sql")).replaceAll("--.*", "").split(";")) {
            if (!sql.isBlank()) {
                simulation.createStatement().execute(sql);
            }
        }
        // This XML table serves the aliased XML column read that the program gains further down.
        simulation.createStatement().execute("CREATE TABLE SIM.PAYSLIP (ID INTEGER, DATASHEET XML)");
        simulation.createStatement().execute("INSERT INTO SIM.PAYSLIP VALUES (1, XMLPARSE(DOCUMENT '<p>5000</p>' PRESERVE WHITESPACE))");
        profiles = new DtcnServer("PAYUSR:secret");
        rules = home.resolve("rules.txt");
        // The example's fixed ports 7821 and 1527 become the profile server's and Derby's actual
        // ports.
        Files.writeString(rules, Files.readString(EXAMPLE.resolve("vie-configuration.txt"))
                .replace("7821", String.valueOf(profiles.start(0))).replace("1527", String.valueOf(derbyPort)));
        vie = new VieServer(rules, null);
        // Likewise 7819 and 8021 in the registration become the virtualisation server's port and a
        // free port kept in daasPort for the profile check.
        Files.writeString(home.resolve("registration.xml"), Files.readString(EXAMPLE.resolve("registration.xml"))
                .replace("7819", String.valueOf(vie.start(0))).replace("8021", String.valueOf(daasPort = freePort())));

        System.setProperty("eclipse.home.location", home.toUri().toString());
        // The example's program, and then an aliased XML column read and an update of a table the simulation lacks
        Files.writeString(home.resolve("program.json"), Files.readString(EXAMPLE.resolve("program.json")).replace("\"00000\"}}\n", "\"00000\"}},\n"
                + "{\"sql\": \"SELECT DATASHEET AS SHEET INTO :EMPNAME FROM PAYSLIP WHERE ID = :EMPID\", \"vars\": [\"EMPNAME\", \"EMPID\"]},\n"
                + "{\"sql\": \"UPDATE PAYROLL SET SALARY = :EMPSAL WHERE ID = :EMPID\", \"vars\": [\"EMPSAL\", \"EMPID\"]}\n"));
        System.setProperty("daas.script", home.resolve("program.json").toString());
        System.setProperty("zaldarex.serverpoller.waitForRules", "20000");
        // Only getArguments is answered, with an empty argument array; every other context method
        // returns null.
        IApplicationContext context = (IApplicationContext) Proxy.newProxyInstance(DB2zAgentApplicationTest.class.getClassLoader(),
                new Class<?>[] { IApplicationContext.class }, (proxy, method, args) -> method.getName().equals("getArguments")
                        ? Map.of(IApplicationContext.APPLICATION_ARGS, new String[0]) : null);
        // debugger is read as soon as start returns, so start must already have played the program
        // by then.
        assertEquals(IApplication.EXIT_OK, new DB2zAgentApplication().start(context));
        debugger = DAASApplication.getInstance().kept();
    }

    private static int freePort() throws Exception {
        // Port 0 asks the OS for a free port, and the socket closes on return so the caller can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Whether a line holds the text, waiting up to 20 s for what the agent sends on its own threads. */
    private static boolean eventually(Supplier<List<String>> lines, String text) throws InterruptedException {
        // Polls at most 100 times, 200 ms apart, for about 20 s, and a final check after the loop
        // decides the result.
        for (int i = 0; i < 100 && lines.get().stream().noneMatch(line -> line.contains(text)); i++) {
            Thread.sleep(200);
        }
        return lines.get().stream().anyMatch(line -> line.contains(text));
    }

    /** What the agent set on the debugger before it skipped the statement. */
    private static String setBefore(String sql) {
        // The command must sit directly before the skip; a skip at index 0 or no skip at all
        // returns a message that carries the whole list into the assertion output.
        int skip = debugger.indexOf("skip " + sql);
        return skip > 0 ? debugger.get(skip - 1) : "not skipped: " + debugger;
    }

    @Test
    void registersAndTakesItsRules() throws Exception {
        // The first registration must announce DB2_Z with the JDBC capability.
        assertTrue(vie.kept("registrations").get(0).contains("type: DB2_Z additional_capability: JDBC"), vie.kept("registrations").toString());
        assertTrue(eventually(() -> vie.kept("logs"), "The DTCN profile of user PAYUSR was created for filter payroll (rit1)."));
    }

    @Test
    void theMasterAttachesAndTheNewSessionParks() {
        // The first two debugger commands must be an attach to all sessions and then a launch
        // named RIT.
        assertTrue(debugger.get(0).startsWith("attach {\"user\":\"*\",\"allSessions\":true,\"useSessionEvents\":true"), debugger.get(0));
        assertTrue(debugger.get(1).startsWith("launch {\"type\":\"daas\",\"request\":\"launch\",\"name\":\"RIT\""), debugger.get(1));
    }

    @Test
    void aSelectIntoIsAnsweredFromTheSimulationDatabase() {
        String set = setBefore("SELECT NAME, SALARY INTO :EMPNAME, :EMPSAL FROM EMP WHERE ID = :EMPID");
        // Values are padded to column width, as EMPNAME's trailing spaces show, and decimals carry
        // two places.
        assertTrue(set.contains(" EMPNAME=RENÉE      ") && set.contains(" EMPSAL=5000.00") && set.contains(" SQLCODE=0"), set);
    }

    @Test
    void anInsertAndAnUpdateChangeTheSimulationDatabase() throws Exception {
        assertTrue(setBefore("INSERT INTO EMP (ID, NAME, SALARY, DEPT) VALUES (:EMPID, :EMPNAME, :EMPSAL, :DEPT)").contains(" SQLCODE=0"));
        assertTrue(setBefore("UPDATE EMP SET SALARY = :EMPSAL WHERE ID = :EMPID").contains(" SQLCODE=0"));
        PreparedStatement query = simulation.prepareStatement("SELECT NAME, SALARY FROM SIM.EMP WHERE ID IN (?, ?) ORDER BY ID");
        query.setInt(1, 2);
        query.setInt(2, 3);
        ResultSet rows = query.executeQuery();
        // Checks the rows the program's insert and update should leave for IDs 2 and 3, with names
        // padded to 10 characters.
        assertTrue(rows.next() && rows.getString(1).equals("BOB       ") && rows.getDouble(2) == 4400);
        assertTrue(rows.next() && rows.getString(1).equals("CAROL     ") && rows.getDouble(2) == 3900);
    }

    @Test
    void anAliasedXmlColumnIsReadAsText() {
        // The aliased XML column added to the program must come back as its document text.
        assertTrue(setBefore("SELECT DATASHEET AS SHEET INTO :EMPNAME FROM PAYSLIP WHERE ID = :EMPID").contains(" EMPNAME=<p>5000</p>"), debugger.toString());
    }

    @Test
    void anUpdateTheSimulationCannotPrepareSetsAnSqlCode() {
        // PAYROLL is absent from the simulation, so preparing fails and the agent must set SQLCODE
        // -84 instead of halting the program.
        assertTrue(setBefore("UPDATE PAYROLL SET SALARY = :EMPSAL WHERE ID = :EMPID").contains(" SQLCODE=-84"), debugger.toString());
    }

    @Test
    void aCursorIsOpenedFetchedAndClosed() {
        assertTrue(setBefore("OPEN C1").contains(" SQLCODE=0"));
        String fetched = setBefore("FETCH C1 INTO :EMPID, :EMPNAME");
        assertTrue(fetched.contains(" EMPID=1") && fetched.contains(" EMPNAME=RENÉE      "), fetched);
        assertTrue(setBefore("CLOSE C1").contains(" SQLCODE=0"));
    }

    @Test
    void aCallGivesTheLearnedOutput() {
        // The CALL's output variable must receive the learned value 5500.00.
        assertTrue(setBefore("CALL RAISE(:EMPID, :PCT, :EMPSAL)").contains(" EMPSAL=5500.00"));
    }

    @Test
    void aSavepointIsSetAndReleased() {
        assertTrue(setBefore("SAVEPOINT SP1 ON ROLLBACK RETAIN CURSORS").contains(" SQLCODE=0"));
        assertTrue(setBefore("RELEASE SAVEPOINT SP1").contains(" SQLCODE=0"));
    }

    @Test
    void aRecordedStatementReachesTheServer() throws Exception {
        // Events come from the agent's own threads, hence eventually, and all three lines belong
        // to the recorded UPDATE.
        assertTrue(eventually(() -> vie.kept("events"), "payroll-recording jdbc_recorded_event { type: SQL"));
        assertTrue(eventually(() -> vie.kept("events"), "sql_statement: \"UPDATE EMP SET SALARY = :EMPSAL WHERE ID = :EMPID\""));
        assertTrue(eventually(() -> vie.kept("events"), "value_string: \"5000.00\""));
    }

    @Test
    void theProfileIsMadeForTheRulesAndDeletedWithThem() throws Exception {
        // The profile is keyed by user and region and must carry the loopback address and the
        // debug port written into the registration.
        String profile = profiles.profiles().get("/dtcn/PAYUSR?region=CICSA");
        assertTrue(profile.contains("\"sessaddr\":\"127.0.0.1\",\"sessport\":\"" + daasPort + "\""), profile);
        // Emptying the rules file withdraws the rules, after which a DELETE for the profile must
        // reach the profile server and leave it with no profiles.
        Files.writeString(rules, "");
        assertTrue(eventually(profiles::requests, "DELETE /dtcn/PAYUSR?region=CICSA"), profiles.requests().toString());
        assertTrue(profiles.profiles().isEmpty());
    }

    @Test
    void aStatementTheParserRefusesRuns() throws Exception {
        // The LOCK TABLE statement must not be skipped, even though the parser's rejection of it
        // is logged.
        assertFalse(debugger.contains("skip LOCK TABLE EMP IN SHARE MODE"));
        assertTrue(eventually(() -> vie.kept("logs"), "message: \"The statement is not valid SQL for DB2 for z/OS.\""));
    }
}
