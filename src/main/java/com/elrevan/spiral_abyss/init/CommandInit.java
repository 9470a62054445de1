/*
 * Builds one brigadier literal tree for the command and routes every branch to an AbyssParties
 * object fetched on each run. Argument ranges and permission checks are enforced by brigadier
 * before any AbyssParties method is reached.
 */
package com.elrevan.spiral_abyss.init;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.elrevan.spiral_abyss.world.AbyssParties;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * Registers the {@code /spiral_abyss} command: opening the arena menu, entering a floor and moving to the
 * next one, plus the operator-only {@code reset} and {@code skip_floor} subcommands.
 */
public final class CommandInit {
    private CommandInit() {}

    /**
     * Each branch maps the boolean outcome of its AbyssParties call to 1 or 0 as the command
     * result, while reset always reports 1.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Where the root executes sits among the then calls does not matter: brigadier runs it
        // only when the input stops at the bare literal.
        dispatcher.register(Commands.m_82127_("spiral_abyss")
                .then(Commands.m_82127_("reset").requires(source -> source.m_6761_(2))
                        .executes(c -> {
                            AbyssParties.get(c.getSource().m_81377_()).resetGlobal();
                            c.getSource().m_288197_(() -> Component.m_237115_(
                                    "message.spiral_abyss.global_reset"), true);
                            return 1;
                        }))
                .executes(c -> AbyssParties.get(c.getSource().m_81377_())
                        .portals().openArenaMenu(c.getSource().m_81375_()) ? 1 : 0)
                .then(Commands.m_82127_("floor")
                        .then(Commands.m_82129_("number", IntegerArgumentType.integer(1, 6))
                                .executes(c -> AbyssParties.get(c.getSource().m_81377_()).enterFloor(
                                        c.getSource().m_81375_(), IntegerArgumentType.getInteger(c, "number")) ? 1 : 0)))
                .then(Commands.m_82127_("next_floor")
                        .executes(c -> AbyssParties.get(c.getSource().m_81377_())
                                .nextFloor(c.getSource().m_81375_()) ? 1 : 0))
                .then(Commands.m_82127_("skip_floor").requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("number", IntegerArgumentType.integer(1, 6))
                                .executes(c -> AbyssParties.get(c.getSource().m_81377_()).skipFloors(
                                        c.getSource().m_81375_(), IntegerArgumentType.getInteger(c, "number")) ? 1 : 0))));
    }
}
