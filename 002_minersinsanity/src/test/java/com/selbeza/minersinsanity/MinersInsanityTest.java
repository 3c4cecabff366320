/*
 * Loads the plug-in from target/classes into the test server, optionally after writing a
 * config.yml with chosen keys changed or blanked, and checks what it does over whole seconds of
 * passed time. The tests cover the plug-in writing and repairing its config, the sanity monitor
 * that starts on join, health loss and effects while insane, death messages, quitting and
 * rejoining, and the insanity command. Results are read from player metadata, the lines each
 * player saw, the console log and the plug-in's loaded config. start must run first in each test,
 * as server stays null until it does.
 */
package com.selbeza.minersinsanity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plug-in as the stand-in server loads it: plugin.yml, onEnable, events and the scheduler. */
class MinersInsanityTest
{
	@TempDir
	File dir;
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();
	private Server server;
	/**
	 * Kept from load so tests can read the config as the plug-in repaired it in memory.
	 */
	private JavaPlugin plugin;

	/** Each setting "Key: value" replaces that key in the bundled config.yml; "Key:" leaves it unset. */
	private void start(String... settings) throws Exception
	{
		if (settings.length > 0)
		{
			String config = Files.readString(Path.of("target/classes/config.yml"));
			for (String setting : settings)
			{
				// A bare "Key:" is YAML null, which the test server's config counts as unset, so
				// the plug-in sees the key as missing.
				config = config.replaceAll("(?m)^" + setting.split(":")[0] + ":.*(\\n- .*)*$", setting);
			}
			Path file = dir.toPath().resolve("plugins/MinersInsanity/config.yml");
			Files.createDirectories(file.getParent());
			Files.writeString(file, config);
		}
		server = new Server(dir, new PrintStream(console, true));
		plugin = server.load(new File("target/classes"));
	}

	@AfterEach
	void stop()
	{
		server.stop();
	}

	private Player joinAt(String name, double y)
	{
		Player player = server.join(name);
		player.teleport(new Location(player.getWorld(), 0, y, 0));
		return player;
	}

	private static int sanity(Player player)
	{
		return player.getMetadata("MinersInsanity.sanity").get(0).asInt();
	}

	@Test
	void enableWritesTheBundledConfigAndDisableLogsTheShutdown() throws Exception
	{
		// start with no settings writes no file, so the copy under plugins/MinersInsanity can only
		// come from the plug-in on enable.
		start();
		assertEquals(Files.readString(Path.of("target/classes/config.yml")), Files.readString(dir.toPath().resolve("plugins/MinersInsanity/config.yml")));
		server.stop();
		assertTrue(console.toString().contains("[MinersInsanity]  -- Miner's Insanity shutting down -- "));
	}

	@Test
	void checkConfigFillsUnsetKeysAndReplacesOutOfRangeOnes() throws Exception
	{
		start("InsanityThreshold: 300", "MaxSanity: 0", "SanityLossRate: -1", "HealthLossRate: 0", "HealthLossAmount:",
			"InsanityVocalization: true", "InsanityVocalizationMessages:");
		String log = console.toString();
		// 300 is outside 0 to 255, so InsanityThreshold falls back to 52.
		assertTrue(log.contains("InsanityThresold is an altititude, therefore it should be between 0 and 255"));
		assertTrue(log.contains("HealthLossAmount not set - defaulting to recommended value (2)"));
		assertTrue(log.contains("InsanityVocalizationMessages not found, disabling feature."));
		// Each bad value is replaced in the loaded config: threshold 300 by 52, MaxSanity 0 by 10,
		// SanityLossRate -1 by 3, HealthLossRate 0 by 5.
		assertEquals(52, plugin.getConfig().getInt("InsanityThreshold"));
		assertEquals(10, plugin.getConfig().getInt("MaxSanity"));
		assertEquals(3, plugin.getConfig().getInt("SanityLossRate"));
		assertEquals(5, plugin.getConfig().getInt("HealthLossRate"));
		// Vocalization is switched off because its message list is unset.
		assertFalse(plugin.getConfig().getBoolean("InsanityVocalization"));
	}

	@Test
	void joinStartsAMonitorThatFirstRunsTwoSecondsLaterAndLosesAPointEverySanityLossRate() throws Exception
	{
		start();
		Player steve = joinAt("Steve", 30);
		server.passTime(3);
		// The default loss rate is 3 seconds; after three seconds nothing is lost and nothing
		// shown.
		assertEquals(10, sanity(steve));
		assertTrue(steve.getSeen().isEmpty());
		server.passTime(1);
		assertEquals(9, sanity(steve));
		// The bar holds one | per point: nine green for sanity 9, then one red for the point lost.
		assertEquals("\u00a7aSanity: [\u00a7a|||||||||\u00a7c|\u00a7a]", steve.getSeen().get(0));
		server.passTime(2);
		assertEquals(9, sanity(steve));
		server.passTime(1);
		// The second point goes three seconds after the first, between seconds 6 and 7.
		assertEquals(8, sanity(steve));
	}

	@Test
	void sanityFallsToZeroBelowTheThresholdAndClimbsBackToMaxAboveIt() throws Exception
	{
		start("MaxSanity: 4", "SanityLossRate: 1");
		// Y 51 is one below the threshold of 52; Y 52 itself counts as safe.
		Player steve = joinAt("Steve", 51);
		server.passTime(10);
		assertEquals(0, sanity(steve));
		// Fourth message, at sanity 0: red label, empty green part and four red bars.
		assertEquals("\u00a7cSanity: [\u00a7a\u00a7c||||\u00a7c]", steve.getSeen().get(3));
		steve.teleport(new Location(steve.getWorld(), 0, 52, 0));
		server.passTime(10);
		assertEquals(4, sanity(steve));
		// Four lines going down and four coming back; no line comes while sanity stays at 0 or at
		// 4.
		assertEquals(8, steve.getSeen().stream().filter(line -> line.contains("Sanity")).count());
	}

	@Test
	void insanityCostsHealthEveryHealthLossRateButNeverBelowZero() throws Exception
	{
		start("MaxSanity: 1", "SanityLossRate: 1", "HealthLossAmount: 3");
		Player steve = joinAt("Steve", 30);
		server.passTime(5);
		assertEquals(20, steve.getHealth());
		server.passTime(1);
		// First health loss at second 6: 20 - 3 = 17.
		assertEquals(17, steve.getHealth());
		server.passTime(25);
		// Another 3 every 5 seconds (the default HealthLossRate): losses at 6, 11, 16, 21, 26 and
		// 31 leave 20 - 18 = 2.
		assertEquals(2, steve.getHealth());
		server.passTime(5);
		// At second 36 only 2 are left against a loss of 3; the test server's setHealth throws
		// below 0, so health must land on exactly 0, killing Steve with no exception in the log.
		assertEquals(0, steve.getHealth());
		assertTrue(steve.isDead());
		assertFalse(console.toString().contains("Exception"));
	}

	@Test
	void insanityBringsBlindnessNauseaAndMessages() throws Exception
	{
		// HealthLossAmount 0 keeps Steve alive through the 600 seconds, so each random effect has
		// time to happen.
		start("MaxSanity: 1", "SanityLossRate: 1", "HealthLossRate: 1", "HealthLossAmount: 0", "InsanityVocalization: true");
		Player steve = joinAt("Steve", 30);
		server.passTime(600);
		String seen = String.join("\n", steve.getSeen());
		assertTrue(seen.contains("effect BLINDNESS level 2 for 80 ticks"));
		assertTrue(seen.contains("effect CONFUSION level 2 for 40 ticks"));
		assertTrue(seen.contains("\u00a7cDid you hear that?"));
	}

	@Test
	void deathMessageTellsOfInsanityOnlyAndSanityIsFullAgain() throws Exception
	{
		start("MaxSanity: 2", "SanityLossRate: 1");
		Player steve = joinAt("Steve", 30);
		server.join("Alex");
		// Three seconds take both points of MaxSanity 2 from Steve, while Alex stays at spawn
		// height 64.
		server.passTime(3);
		server.command("kill Steve");
		server.command("kill Alex");
		assertTrue(console.toString().contains("Steve died while insane.\n"));
		assertTrue(console.toString().contains("Alex died\n"));
		// Death refills sanity to MaxSanity.
		assertEquals(2, sanity(steve));
	}

	@Test
	void deadAndCreativePlayersAreLeftAlone() throws Exception
	{
		start("SanityLossRate: 1");
		Player steve = joinAt("Steve", 30);
		Player alex = joinAt("Alex", 30);
		// Health 0 kills Steve before the monitor first runs.
		steve.setHealth(0);
		alex.setGameMode(GameMode.CREATIVE);
		server.passTime(10);
		assertEquals(10, sanity(steve));
		// Neither loses a point in 10 seconds, though both stand at Y 30.
		assertEquals(10, sanity(alex));
	}

	@Test
	void quitStopsTheMonitorAndARejoinKeepsTheStoredSanity() throws Exception
	{
		start();
		Player steve = joinAt("Steve", 30);
		Player alex = joinAt("Alex", 30);
		server.passTime(4);
		server.quit("Steve");
		server.passTime(30);
		// Steve kept the one point lost before quitting; Alex, still online, lost all 10 at one
		// per 3 seconds within the 34 seconds.
		assertEquals(9, sanity(steve));
		assertEquals(0, sanity(alex));
		// The test server hands back the same Player, with its metadata and its place at Y 30.
		server.join("Steve");
		server.passTime(4);
		// Rejoining starts from the stored 9, not from MaxSanity.
		assertEquals(8, sanity(steve));
	}

	@Test
	void insanityCommandAnswersHelpInfoAndInvalidArgumentsToPlayersAndTheConsole() throws Exception
	{
		start();
		Player steve = server.join("Steve");
		server.command("Steve /insanity help");
		server.command("Steve /insanity info");
		server.command("Steve /insanity foo");
		server.command("Steve /insanity");
		assertEquals("\u00a7eCommands: \u00a7f\n/insanity info", steve.getSeen().get(0));
		assertTrue(steve.getSeen().get(1).contains("You will lose sanity if you go below 52 blocks."));
		assertEquals("\u00a7cInvalid Insanity command, try /insanity help", steve.getSeen().get(2));
		// An unknown argument and no argument give the same answer.
		assertEquals(steve.getSeen().get(2), steve.getSeen().get(3));
		server.command("/insanity info");
		// The console gets the same info text; the leading newline shows the header starts a new
		// console line.
		assertTrue(console.toString().contains("\n\u00a7e[Miner's Insanity Info]\u00a7fYou will lose sanity"));
	}
}
