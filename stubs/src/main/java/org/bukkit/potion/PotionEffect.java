/* Stand-in for the Bukkit server API, written for this project: only what the plug-ins call. */
package org.bukkit.potion;

public class PotionEffect
{
	private final PotionEffectType type;
	private final int duration;
	private final int amplifier;

	public PotionEffect(PotionEffectType type, int duration, int amplifier)
	{
		this.type = type;
		this.duration = duration;
		this.amplifier = amplifier;
	}

	/** What the player sees: the effect, its level (amplifier 0 is level 1) and its length in ticks. */
	@Override
	public String toString()
	{
		return type + " level " + (amplifier + 1) + " for " + duration + " ticks";
	}
}
