/*
 * Starts elytra flight for the local player. When the caelus mod is loaded, its API is found once
 * by reflection, and its ALLOW or DENY answer decides. Any other answer, or an absent or failing
 * API, falls back to vanilla tryToStartFallFlying, and a successful vanilla start is reported to
 * the server with a START_FALL_FLYING command.
 */
package com.solsarel.beltsnpieces.client;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;

/** Starts elytra flight, asking Caelus through reflection when it is loaded. */
public final class BeltElytraFlight {
    /**
     * Set before the lookup, so a failed lookup is not retried.
     */
    private static boolean initialized;
    private static Object caelusApi;
    private static Object caelusPlatform;
    private static Method canFallFly;
    private static Method sendFlightPacket;

    private BeltElytraFlight() {
    }

    private static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        if (!ModList.get().isLoaded("caelus")) {
            return;
        }
        try {
            var api = Class.forName("com.illusivesoulworks.caelus.api.CaelusApi");
            var instance = api.getMethod("getInstance").invoke(null);
            var check = api.getMethod("canFallFly", LivingEntity.class);
            var services = Class.forName("com.illusivesoulworks.caelus.platform.Services");
            var platform = services.getField("CAELUS").get(null);
            var send = Class.forName("com.illusivesoulworks.caelus.platform.services.ICaelusPlatform")
                    .getMethod("sendFlightPacket");
            // The handles are stored only after all four lookups succeed, so a partial failure
            // leaves canFallFly null and the vanilla path in use.
            caelusApi = instance;
            canFallFly = check;
            caelusPlatform = platform;
            sendFlightPacket = send;
        } catch (ReflectiveOperationException | LinkageError exception) {
            LogUtils.getLogger().warn("Create: Belts n Pieces could not initialize optional Caelus flight support",
                    exception);
        }
    }

    public static void tryStart(LocalPlayer player) {
        // Grounded, already gliding, swimming, riding, creative-flying, spectating or levitating
        // players are left alone.
        if (player.onGround() || player.isFallFlying() || player.isInWater() || player.isInLava()
                || player.isPassenger() || player.getAbilities().flying || player.isSpectator()
                || player.hasEffect(MobEffects.LEVITATION)) {
            return;
        }
        initialize();
        if (canFallFly != null) {
            try {
                // The answer is read by its enum constant name, so no caelus types are needed at
                // compile time.
                var permission = ((Enum<?>) canFallFly.invoke(caelusApi, player)).name();
                if (permission.equals("DENY")) {
                    return;
                }
                if (permission.equals("ALLOW")) {
                    // On ALLOW, caelus sends its own flight packet and the vanilla attempt is
                    // skipped.
                    sendFlightPacket.invoke(caelusPlatform);
                    player.startFallFlying();
                    return;
                }
            } catch (ReflectiveOperationException | LinkageError exception) {
                // Clearing the handle turns off the reflective path for the rest of the session;
                // this call still goes on to the vanilla attempt.
                canFallFly = null;
                LogUtils.getLogger().warn("Create: Belts n Pieces optional Caelus flight request failed", exception);
            }
        }
        if (player.tryToStartFallFlying()) {
            player.connection.send(new ServerboundPlayerCommandPacket(player,
                    ServerboundPlayerCommandPacket.Action.START_FALL_FLYING));
        }
    }
}
