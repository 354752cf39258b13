/*
 * Checks the Vault and PlaceholderAPI bridges by running their calls through the test server and
 * comparing the reported results and balances.
 */
package tamir.simpleeco;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HooksTest extends ServerTest {
    @Test
    void vaultChangesBalances() {
        run("join alice");
        // Depositing 250 onto the default 1000 gives 1250.
        assertEquals("success=true amount=250.0 balance=1250.0\n", run("vault deposit alice 250"));
        assertTrue(run("alice /balance").contains("Your balance is $1.25k."));
        assertEquals("success=false amount=0.0 balance=1250.0 error=Insufficient funds.\n", run("vault withdraw alice 999999"));
        // The pattern accepts the deposit and the withdraw wording, one line each, with the
        // balance still 1250.
        assertTrue(run("vault deposit alice -5", "vault withdraw alice -5").matches("(success=false amount=0.0 balance=1250.0 error=Cannot \\w+ a negative amount.\n){2}"));
        assertEquals("1250.0\n", run("vault balance alice"));
        assertEquals("success=true amount=250.0 balance=1000.0\n", run("vault withdraw alice 250"));
        assertTrue(run("alice /balance").contains("Your balance is $1k."));
    }

    @Test
    void placeholdersAnswerUntilModuleOff() {
        run("join alice", "join bob", "console /eco give bob 500");
        String line = "%simpleeco_balance% %simpleeco_top_1_name% %simpleeco_server_players_tracked% %simpleeco_nope%";
        // bob leads with 1500 after the give; the unknown placeholder is left as typed.
        assertEquals("$1k bob 2 %simpleeco_nope%\n", run("papi alice " + line));
        EcoConfig.setModuleEnabled("placeholders", false);
        // With the module off, no placeholder is replaced.
        assertEquals(line + "\n", run("papi alice " + line));
    }
}
