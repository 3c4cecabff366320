/*
 * Loads the plug-in from target/classes into the test server in org.bukkit, optionally after
 * writing a config.yml with chosen keys changed, and checks what it does as time passes in whole
 * seconds. Players are joined at set heights in worlds with set light, so each sanity rule can be
 * tried alone. Results come from the sanity the plug-in stores in player metadata, the lines each
 * player saw and the console log. start must run first in each test, as server stays null until it
 * does.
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
import java.util.List;
import java.util.stream.Collectors;

import me.confuser.barapi.BarAPI;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs 001's plug-in as the stand-in server loads it: plugin.yml, onEnable, events and the scheduler. */
class MinersInsanityTest
{
	@TempDir
	File dir;
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();
	private Server server;

	/** Each setting "Key: value" replaces that key in the bundled config.yml. */
	private void start(String... settings) throws Exception
	{
		// With no settings nothing is written under dir, so the plug-in starts with no config file
		// of its own.
		if (settings.length > 0)
		{
			String config = Files.readString(Path.of("target/classes/config.yml"));
			for (String setting : settings)
			{
				// The key, everything before the first colon, is used as a regex as it stands. The
				// match covers the key's line plus any block-list lines starting with "- " below
				// it, so "WorldList: [WORLD]" replaces a whole list. A key that is not in the file
				// matches nothing, and that setting is silently dropped.
				config = config.replaceAll("(?m)^" + setting.split(":")[0] + ":.*(\\n- .*)*$", setting);
			}
			// The plug-in's folder under the server directory; the tests below show that the
			// plug-in takes its settings from this file.
			Path file = dir.toPath().resolve("plugins/MinersInsanity/config.yml");
			Files.createDirectories(file.getParent());
			Files.writeString(file, config);
		}
		// Autoflush sends each println straight into console, so an assert can read the log right
		// after the call that wrote it.
		server = new Server(dir, new PrintStream(console, true));
		// Server.load reads plugin.yml from the folder and calls onEnable at once, so the enable
		// banner and the config checks are already in console when start returns.
		server.load(new File("target/classes"));
	}

	@AfterEach
	void stop()
	{
		// Server.stop clears its plug-in list, so calling it again after a test stopped the server
		// itself does no harm; it only reaches the server that start made last.
		server.stop();
	}

	private Player joinAt(String name, String world, double y)
	{
		Player player = server.join(name);
		// x and z are always 0; the test server creates a world on first use of its name, so any
		// name works.
		player.teleport(new Location(server.getWorld(world), 0, y, 0));
		return player;
	}

	private static int sanity(Player player)
	{
		// Reads the first value stored under the plug-in's key; for a player with no stored value
		// the list is empty and get(0) throws IndexOutOfBoundsException.
		return player.getMetadata("MinersInsanity.sanity").get(0).asInt();
	}

	/**
	 * Starts with the settings and four players: High at Y 64 and Low at Y 30 in the daylit world,
	 * Cave at Y 30 with no light, Lamp at Y 30 with block light 10 but no sky light. Tells who lost
	 * sanity in five seconds.
	 */
	private String losers(String... settings) throws Exception
	{
		start(settings);
		// Sky light 0 and block light 0 make the cave fully dark; the lamp world has block light
		// 10 but sky light 0, and the world named world keeps sky light 15.
		server.getWorld("cave").setLight(0, 0);
		server.getWorld("lamp").setLight(0, 10);
		// List order fixes the order of names in the answer, so the asserts compare exact strings
		// such as "Low Cave Lamp".
		List<Player> players = List.of(joinAt("High", "world", 64), joinAt("Low", "world", 30), joinAt("Cave", "cave", 30), joinAt("Lamp", "lamp", 30));
		server.passTime(5);
		// Each call makes a new Server and overwrites the field, so this one must be stopped here;
		// stop in AfterEach only sees the last one.
		server.stop();
		// Full sanity is 10 in the bundled config, so anyone below 10 after the five seconds lost
		// at least one point.
		return players.stream().filter(player -> sanity(player) < 10).map(Player::getName).collect(Collectors.joining(" "));
	}

	@Test
	void enableShowsTheBannerAndChecksTheConfigAndDisableShowsItsBanner() throws Exception
	{
		start("MaxSanity: 0");
		assertTrue(console.toString().contains("\u00a79[MinersInsanity] Plugin has been enabled\n\u00a79[MinersInsanity] ---------------------------------\n\u00a79[MinersInsanity] Version: 1.0"));
		assertTrue(console.toString().contains("MaxSanity needs a nonzero, positive value., therefore it should be above 0"));
		server.stop();
		assertTrue(console.toString().contains("\u00a79[MinersInsanity] Plugin has been disabled"));
	}

	@Test
	void joinWithDebugLogsTheSettingsAndSeedsFullSanity() throws Exception
	{
		start("Debug: true", "SanityGainRate: 4");
		server.join("Steve");
		assertTrue(console.toString().contains("sanityGainRate is: 4\n"));
		assertTrue(console.toString().contains("Monitoring insanity of: Steve(10)"));
	}

	@Test
	void eachRuleAloneDrainsSanityAndNoneDoesWithItsFlagOff() throws Exception
	{
		// With the height rule alone, the three at Y 30 lose and High at Y 64 does not.
		assertEquals("Low Cave Lamp", losers("EnableHeightLevel: true"));
		// Light here is the larger of sky and block light: Cave has 0, Lamp 10 and the daylit pair
		// 15, so only Cave is too dark.
		assertEquals("Cave", losers("EnableHeightLevel: false", "EnableLightLevel: true"));
		// Sunlight counts sky light alone, 0 for both Cave and Lamp, so the lamp's block light
		// does not help.
		assertEquals("Cave Lamp", losers("EnableHeightLevel: false", "EnableSunlightLevel: true"));
		// Turning off only the height rule drains no one, which means the bundled config leaves
		// both light rules off.
		assertEquals("", losers("EnableHeightLevel: false"));
	}

	@Test
	void worldListLimitsMonitoringToTheWorldsItNamesInAnyCase() throws Exception
	{
		// WORLD in capitals still matches the world named world, so Low loses; Cave and Lamp are
		// in worlds not on the list and High is too high.
		assertEquals("Low", losers("UseWorldList: true", "WorldList: [WORLD]"));
		// An empty list monitors no world at all.
		assertEquals("", losers("UseWorldList: true", "WorldList: []"));
	}

	@Test
	void sanityIsRegainedAtSanityGainRateNotAtSanityLossRate() throws Exception
	{
		start("SanityLossRate: 1", "SanityGainRate: 4");
		Player steve = joinAt("Steve", "world", 30);
		server.passTime(5);
		// Four points in five seconds at one per second: 10 to 6.
		assertEquals(6, sanity(steve));
		steve.teleport(new Location(steve.getWorld(), 0, 64, 0));
		server.passTime(8);
		// At Y 64 a point comes back every 4 seconds, 8 / 4 = 2 points, 6 to 8; at the loss rate
		// of 1 it would have been back at 10.
		assertEquals(8, sanity(steve));
	}

	@Test
	void bossBarAndActionBarFollowSanityShowInsanityAndGoAwayAtFullSanity() throws Exception
	{
		start("ShowSanityInBar: true", "ShowSanityInActionBar: true", "ShowSanityInChat: false", "MaxSanity: 2", "SanityLossRate: 1", "SanityGainRate: 1");
		Player steve = joinAt("Steve", "world", 30);
		server.passTime(6);
		steve.teleport(new Location(steve.getWorld(), 0, 64, 0));
		server.passTime(3);
		// The boss bar shows sanity as a percent of MaxSanity (1 of 2 is 50.0%); once health is
		// taken it turns to Insane with health as a percent of 20 (18 is 90.0%), and reaching full
		// sanity removes it.
		assertEquals(List.of("boss bar: \u00a7aSanity 50.0%", "action bar for 200 ticks: \u00a7aSanity: 1",
			"boss bar: \u00a7aSanity 0.0%", "action bar for 200 ticks: \u00a7aSanity: 0",
			"health 18.0 of 20.0", "boss bar: \u00a74Insane 90.0%", "action bar for 200 ticks: \u00a7aSanity: 0",
			"boss bar: \u00a7aSanity 50.0%", "action bar for 200 ticks: \u00a7aSanity: 1",
			"boss bar: \u00a7aSanity 100.0%", "action bar for 200 ticks: \u00a7aSanity: 2", "boss bar removed"),
			steve.getSeen().stream().filter(line -> line.contains(" bar") || line.startsWith("health")).toList());
		// removeBar dropped Steve from the map that BarAPI keeps.
		assertFalse(BarAPI.hasBar(steve));
	}

	/** Sanity (at most 1) is gone two seconds after the join, then health goes every second; every effect has the given chance out of 10. */
	private void startInsaneAtOnceWithChances(int chance) throws Exception
	{
		// ShowSanityInChat off keeps sanity lines out of what the player sees, so only health,
		// effects and the spoken message remain.
		start("MaxSanity: 1", "SanityLossRate: 1", "HealthLossRate: 1", "ShowSanityInChat: false",
			"VocalizationChance: " + chance, "BlindnessChance: " + chance, "ConfusionChance: " + chance, "HallucinationChance: " + chance);
	}

	@Test
	void atSanityZeroEveryEffectComesWithChancesTenAndNoneWithChancesZero() throws Exception
	{
		startInsaneAtOnceWithChances(10);
		Player steve = joinAt("Steve", "world", 30);
		server.passTime(2);
		// The first thing seen is the 2-point health loss, then confusion before blindness, so the
		// order of effects is part of the check.
		assertEquals(List.of("health 18.0 of 20.0", "effect CONFUSION level 2 for 40 ticks", "effect BLINDNESS level 2 for 80 ticks"), steve.getSeen().subList(0, 3));
		// The fourth line is a red (§c) message; its wording is not checked.
		assertTrue(steve.getSeen().get(3).startsWith("\u00a7c"));
		// World.spawnEntity here only prints the spawn to the console, so this line is the proof
		// that a zombie was placed.
		assertTrue(console.toString().contains("ZOMBIE spawned at world "));
		// A second start replaces server, so the first one is stopped here and the log cleared,
		// leaving only the second run for the no-zombie check.
		server.stop();
		console.reset();
		startInsaneAtOnceWithChances(0);
		Player alex = joinAt("Alex", "world", 30);
		server.passTime(20);
		// With every chance 0, all Alex sees in 20 seconds is health going down.
		assertTrue(alex.getSeen().stream().allMatch(line -> line.startsWith("health")));
		assertFalse(console.toString().contains("ZOMBIE spawned at world "));
	}

	/** Every spot the hallucination tries lies within 2 blocks of the player, up to 3 above. */
	@Test
	void aZombieSpawnsOnlyWhereItAndTheBlockAboveAreAir() throws Exception
	{
		// HealthLossAmount 0 keeps both players alive for the 20 seconds, so the hallucination
		// gets every chance to try.
		start("MaxSanity: 1", "SanityLossRate: 1", "HealthLossRate: 1", "HealthLossAmount: 0", "HallucinationChance: 10");
		// Stone on the even layers blocks each spot, on the odd layers the block above each spot.
		for (String name : List.of("even", "odd"))
		{
			World world = server.getWorld(name);
			for (int x = -2; x <= 2; x++)
			{
				for (int z = -2; z <= 2; z++)
				{
					// "even" has 4 letters, so stone goes at Y 28, 30 and 32; "odd" has 3, so at
					// 29, 31 and 33.
					for (int y = 28 + name.length() % 2; y <= 33; y += 2)
					{
						world.getBlockAt(x, y, z).setType(Material.STONE);
					}
				}
			}
			// Each player is named after its world and stands at Y 30, among the stone layers.
			joinAt(name, name, 30);
		}
		server.passTime(20);
		// No zombie in either world shows that a spot with stone in it or right above it is
		// refused.
		assertFalse(console.toString().contains("ZOMBIE spawned"));
	}

	@Test
	void deathMessageTellsOfInsanityOnlyAndSanityIsFullAgain() throws Exception
	{
		start("MaxSanity: 1", "SanityLossRate: 1");
		Player steve = joinAt("Steve", "world", 30);
		// Alex stays at spawn height 64 with full sanity, so his death message is left as it was.
		server.join("Alex");
		// Two seconds take Steve's only point (MaxSanity 1).
		server.passTime(2);
		server.command("kill Steve");
		server.command("kill Alex");
		assertTrue(console.toString().contains("Steve died while insane.\n"));
		assertTrue(console.toString().contains("Alex died\n"));
		// Dying refills Steve's sanity to MaxSanity 1.
		assertEquals(1, sanity(steve));
	}

	@Test
	void quitStopsTheMonitor() throws Exception
	{
		start("SanityLossRate: 1");
		Player steve = joinAt("Steve", "world", 30);
		server.passTime(2);
		// The test server keeps the player and its metadata after quitting, so sanity can still be
		// read.
		server.quit("Steve");
		server.passTime(5);
		// Only the point lost before quitting is gone; five more seconds at one per second would
		// have taken five more.
		assertEquals(9, sanity(steve));
	}

	@Test
	void insanityCommandIsAnsweredByTheExecutorOf002() throws Exception
	{
		// No settings, so the threshold of 52 in the answer comes from the bundled config.
		start();
		Player steve = server.join("Steve");
		// A player name followed by a slash command runs that command as the player.
		server.command("Steve /insanity info");
		assertTrue(steve.getSeen().get(0).contains("You will lose sanity if you go below 52 blocks."));
	}
}
