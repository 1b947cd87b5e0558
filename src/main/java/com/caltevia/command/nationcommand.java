/*
 * Builds the /nation command tree with Brigadier and turns each subcommand into one call on the
 * server's nationmanager, whose nationactionresult decides what the caller sees. Most handlers
 * follow the same shape: get the calling player, fetch the manager for the server, run one action,
 * then either send the failure and return 0 or send the success and return 1. Some handlers then
 * do follow-up work, such as giving a banner or messaging other online players. Suggestion
 * providers read live nation names from the same manager, and the admin branch is gated by
 * permission level 3.
 */
package com.caltevia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.caltevia.nation.nationbannermanager;
import com.caltevia.nation.nationmanager;
import com.caltevia.nation.nationuimanager;
import com.caltevia.network.territorymapsnapshotpayload;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class nationcommand {
	/**
	 * All members are static, so the class is never instantiated.
	 */
	private nationcommand() {
	}

	/**
	 * Every name argument is a greedy string that takes the rest of the input, so it always comes
	 * last; that is why addpoints and subpoints take the amount before the name. Brigadier picks a
	 * matching literal child over an argument sibling, so input under war that starts with
	 * declare, concede or draw follows those branches rather than the bare war name form.
	 */
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(
				Commands.literal("nation")
						.then(Commands.literal("create")
								.then(Commands.argument("color", StringArgumentType.word())
										.suggests((context, builder) -> SharedSuggestionProvider.suggest(nationmanager.themecolor.commandNames(), builder))
										.then(Commands.argument("name", StringArgumentType.greedyString())
												.executes(context -> createNation(
														context.getSource(),
														StringArgumentType.getString(context, "color"),
														StringArgumentType.getString(context, "name")
												)))))
						.then(Commands.literal("invite")
								.then(Commands.argument("player", EntityArgument.player())
										.executes(context -> invitePlayer(
												context.getSource(),
												EntityArgument.getPlayer(context, "player")
										))))
						.then(Commands.literal("join")
								.then(Commands.argument("name", StringArgumentType.greedyString())
										.suggests((context, builder) -> {
											// getPlayerOrException throws when the source is not a
											// player, such as the console; suggestions then fall
											// back to an empty list instead of failing.
											try {
												ServerPlayer player = context.getSource().getPlayerOrException();
												// Join suggestions list only the nations that have
												// invited this player, not every nation.
												nationmanager manager = nationmanager.get(context.getSource().getServer());
												return SharedSuggestionProvider.suggest(
														manager.getInvitedNationNames(player.getUUID()),
														builder
												);
											} catch (CommandSyntaxException exception) {
												// An empty builder future yields no suggestions.
												return builder.buildFuture();
											}
										})
										.executes(context -> joinNation(
												context.getSource(),
												StringArgumentType.getString(context, "name")
										))))
						.then(Commands.literal("leave")
								.executes(context -> leaveNation(context.getSource())))
						.then(Commands.literal("war")
								.then(Commands.argument("name", StringArgumentType.greedyString())
										.suggests((context, builder) -> SharedSuggestionProvider.suggest(
												nationmanager.get(context.getSource().getServer()).getNationNames(),
												builder
										))
										.executes(context -> declareWar(
												context.getSource(),
												StringArgumentType.getString(context, "name")
										)))
								.then(Commands.literal("declare")
										.then(Commands.argument("name", StringArgumentType.greedyString())
												.suggests((context, builder) -> SharedSuggestionProvider.suggest(
														nationmanager.get(context.getSource().getServer()).getNationNames(),
														builder
												))
												.executes(context -> declareWar(
														context.getSource(),
														StringArgumentType.getString(context, "name")
												))))
								.then(Commands.literal("concede")
										.then(Commands.argument("name", StringArgumentType.greedyString())
												.suggests(nationcommand::suggestWarOpponents)
												.executes(context -> concedeWar(
														context.getSource(),
														StringArgumentType.getString(context, "name")
												))))
								.then(Commands.literal("draw")
										.then(Commands.argument("name", StringArgumentType.greedyString())
												.suggests(nationcommand::suggestWarOpponents)
												.executes(context -> requestDraw(
														context.getSource(),
														StringArgumentType.getString(context, "name")
												)))))
						.then(Commands.literal("banner")
								.then(Commands.literal("request")
										.executes(context -> requestBanner(context.getSource()))))
						.then(Commands.literal("map")
								.executes(context -> giveTerritoryMap(context.getSource())))
						.then(Commands.literal("admin")
								.requires(source -> source.hasPermission(3))
								.then(Commands.literal("delete")
										.then(Commands.argument("name", StringArgumentType.greedyString())
												.suggests((context, builder) -> SharedSuggestionProvider.suggest(
														nationmanager.get(context.getSource().getServer()).getNationNames(),
														builder
												))
												.executes(context -> adminDeleteNation(
														context.getSource(),
														StringArgumentType.getString(context, "name")
												))))
								.then(Commands.literal("addmember")
										.then(Commands.argument("player", EntityArgument.player())
												.then(Commands.argument("name", StringArgumentType.greedyString())
														.suggests((context, builder) -> SharedSuggestionProvider.suggest(
																nationmanager.get(context.getSource().getServer()).getNationNames(),
																builder
														))
														.executes(context -> adminAddMember(
																context.getSource(),
																EntityArgument.getPlayer(context, "player"),
																StringArgumentType.getString(context, "name")
														)))))
								.then(Commands.literal("removemember")
										.then(Commands.argument("player", EntityArgument.player())
												.executes(context -> adminRemoveMember(
														context.getSource(),
														EntityArgument.getPlayer(context, "player")
												))))
								.then(Commands.literal("setleader")
										.then(Commands.argument("player", EntityArgument.player())
												.executes(context -> adminSetLeader(
														context.getSource(),
														EntityArgument.getPlayer(context, "player")
												))))
								.then(Commands.literal("addpoints")
										.then(Commands.argument("amount", IntegerArgumentType.integer(0))
												.then(Commands.argument("name", StringArgumentType.greedyString())
														.suggests((context, builder) -> SharedSuggestionProvider.suggest(
																nationmanager.get(context.getSource().getServer()).getNationNames(),
																builder
														))
														.executes(context -> adminAdjustPoints(
																context.getSource(),
																StringArgumentType.getString(context, "name"),
																IntegerArgumentType.getInteger(context, "amount")
														)))))
								.then(Commands.literal("subpoints")
										.then(Commands.argument("amount", IntegerArgumentType.integer(0))
												.then(Commands.argument("name", StringArgumentType.greedyString())
														.suggests((context, builder) -> SharedSuggestionProvider.suggest(
																nationmanager.get(context.getSource().getServer()).getNationNames(),
																builder
														))
														.executes(context -> adminAdjustPoints(
																context.getSource(),
																StringArgumentType.getString(context, "name"),
																-IntegerArgumentType.getInteger(context, "amount")
														)))))
								.then(Commands.literal("subtractpoints")
										.then(Commands.argument("amount", IntegerArgumentType.integer(0))
												.then(Commands.argument("name", StringArgumentType.greedyString())
														.suggests((context, builder) -> SharedSuggestionProvider.suggest(
																nationmanager.get(context.getSource().getServer()).getNationNames(),
																builder
														))
														.executes(context -> adminAdjustPoints(
																context.getSource(),
																StringArgumentType.getString(context, "name"),
																-IntegerArgumentType.getInteger(context, "amount")
														))))))
						.then(Commands.literal("menu")
								.executes(context -> openNationMenu(context.getSource())))
						.then(Commands.literal("ui")
								.executes(context -> openNationMenu(context.getSource())))
						.then(Commands.literal("scoreboard")
								.executes(context -> showScoreboard(context.getSource())))
						.then(Commands.literal("info")
								.executes(context -> nationInfo(context.getSource())))
		);
	}

	/**
	 * createNation returns no nation, so the nation is looked up afterwards to hand out its banner
	 * before the success message is sent.
	 */
	private static int createNation(CommandSourceStack source, String colorName, String nationName) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		nationmanager manager = nationmanager.get(source.getServer());
		nationmanager.nationactionresult result = manager.createNation(player, nationName, colorName);
		if (!result.success()) {
			source.sendFailure(result.message());
			return 0;
		}

		// The lookup runs after createNation, so it sees the new membership; if it finds no
		// nation, no banner is given but success is still reported.
		manager.getNationForPlayer(player.getUUID()).ifPresent(nation -> nationbannermanager.giveNationBanner(player, nation));
		// The supplier is passed as a method reference; false keeps the message to the caller and
		// does not relay it to operators.
		source.sendSuccess(result::message, false);
		return 1;
	}

	/**
	 * The target comes from an entity selector, so it is an online player; the invite message
	 * reaches them only if the manager accepted the invite.
	 */
	private static int invitePlayer(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
		ServerPlayer inviter = source.getPlayerOrException();
		nationmanager manager = nationmanager.get(source.getServer());
		nationmanager.nationactionresult result = manager.invitePlayer(inviter, target);
		if (!result.success()) {
			source.sendFailure(result.message());
			return 0;
		}

		source.sendSuccess(result::message, false);
		// The nation is found through the inviter's membership; its name is coloured with the
		// theme colour, and the join hint repeats the plain name so it can be typed back.
		manager.getNationForPlayer(inviter.getUUID()).ifPresent(nation ->
				target.sendSystemMessage(Component.literal(inviter.getGameProfile().getName() + " invited you to join ")
						.append(Component.literal(nation.name()).withStyle(nation.color().formatting()))
						.append(Component.literal(". Use /nation join " + nation.name() + " to accept.")))
		);
		return 1;
	}

	/**
	 * The typed name is passed unchanged to the manager, which does the matching and reports
	 * unknown or uninvited nations as failures.
	 */
	private static int joinNation(CommandSourceStack source, String nationName) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		nationmanager manager = nationmanager.get(source.getServer());
		nationmanager.nationactionresult result = manager.joinNation(player, nationName);
		if (!result.success()) {
			source.sendFailure(result.message());
			return 0;
		}

		source.sendSuccess(result::message, false);
		return 1;
	}

	private static int leaveNation(CommandSourceStack source) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		nationmanager manager = nationmanager.get(source.getServer());
		nationmanager.nationactionresult result = manager.leaveNation(player);
		if (!result.success()) {
			source.sendFailure(result.message());
			return 0;
		}

		source.sendSuccess(result::message, false);
		return 1;
	}

	/**
	 * On success the same message goes to the declarer and to each online member of the target
	 * nation.
	 */
	private static int declareWar(CommandSourceStack source, String targetNationName) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		nationmanager manager = nationmanager.get(source.getServer());
		nationmanager.nationactionresult result = manager.declareWar(player, targetNationName);
		if (!result.success()) {
			source.sendFailure(result.message());
			return 0;
		}

		source.sendSuccess(result::message, false);
		// The target is looked up again by the typed name; if that lookup finds nothing, only the
		// declarer sees the message.
		manager.getNationByName(targetNationName).ifPresent(targetNation -> {
			for (ServerPlayer onlinePlayer : source.getServer().getPlayerList().getPlayers()) {
				// Each online player's nation is resolved and compared by id, so members who are
				// offline get nothing.
				if (manager.getNationForPlayer(onlinePlayer.getUUID()).map(nation -> nation.id().equals(targetNation.id())).orElse(false)) {
					onlinePlayer.sendSystemMessage(result.message());
				}
			}
		});
		return 1;
	}

	/**
	 * A successful concession is announced to every online player, not only to the two nations.
	 */
	private static int concedeWar(CommandSourceStack source, String targetNationName) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		nationmanager manager = nationmanager.get(source.getServer());
		nationmanager.nationactionresult result = manager.concedeWar(player, targetNationName);
		if (!result.success()) {
			source.sendFailure(result.message());
			return 0;
		}

		source.sendSuccess(result::message, false);
		// copy() gives a MutableComponent that can be styled and extended, leaving the manager's
		// component as it is.
		broadcastToServer(source, result.message().copy()
				.withStyle(ChatFormatting.RED, ChatFormatting.BOLD)
				.append(Component.literal(" The war is over.")));
		return 1;
	}

	/**
	 * One command both requests and accepts a draw; the manager's message text tells which outcome
	 * happened.
	 */
	private static int requestDraw(CommandSourceStack source, String targetNationName) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		nationmanager manager = nationmanager.get(source.getServer());
		nationmanager.nationactionresult result = manager.requestDraw(player, targetNationName);
		if (!result.success()) {
			source.sendFailure(result.message());
			return 0;
		}

		source.sendSuccess(result::message, false);
		// A message beginning with "Draw agreed:" means both sides have now asked, so the end of
		// the war is broadcast server-wide. Any other success is a pending request.
		if (result.message().getString().startsWith("Draw agreed:")) {
			broadcastToServer(source, result.message().copy().withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD));
		} else {
			// This is the name the target nation's members must type to accept; the fallback text
			// is used only if the requester has no nation.
			String requestingNationName = manager.getNationForPlayer(player.getUUID()).map(nationmanager.nationdata::name).orElse("the other nation");
			// For example, if nation A requests a draw with B, online members of B are told to run
			// /nation war draw A.
			manager.getNationByName(targetNationName).ifPresent(targetNation -> notifyNationMembers(source, manager, targetNation.id(),
					Component.literal("Draw request received from ").append(manager.getNationForPlayer(player.getUUID()).map(nation -> Component.literal(nation.name()).withStyle(nation.color().formatting())).orElse(Component.literal("an enemy nation"))).append(Component.literal(". Use /nation war draw " + requestingNationName + " from your side to accept."))));
		}
		return 1;
	}

	/**
	 * The manager decides whether a replacement is allowed; a banner is given only on success,
	 * before the confirmation.
	 */
	private static int requestBanner(CommandSourceStack source) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		nationmanager manager = nationmanager.get(source.getServer());
		nationmanager.nationactionresult result = manager.requestBannerReplacement(player);
		if (!result.success()) {
			source.sendFailure(result.message());
			return 0;
		}

		manager.getNationForPlayer(player.getUUID()).ifPresent(nation -> nationbannermanager.giveNationBanner(player, nation));
		source.sendSuccess(result::message, false);
		return 1;
	}

	/**
	 * No manager action is involved: the map snapshot payload is sent to the player's client and
	 * success is always returned.
	 */
	private static int giveTerritoryMap(CommandSourceStack source) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		territorymapsnapshotpayload.sendToPlayer(player);
		source.sendSuccess(() -> Component.literal("Opened the territory map. Drag to pan and scroll to zoom."), false);
		return 1;
	}

	/**
	 * Admin handlers take their target from arguments, not from the source, so they also work from
	 * the console.
	 */
	private static int adminDeleteNation(CommandSourceStack source, String nationName) {
		nationmanager manager = nationmanager.get(source.getServer());
		nationmanager.nationactionresult result = manager.adminDeleteNation(nationName);
		if (!result.success()) {
			source.sendFailure(result.message());
			return 0;
		}

		// true also relays the feedback to other operators and the server log.
		source.sendSuccess(result::message, true);
		return 1;
	}

	private static int adminAddMember(CommandSourceStack source, ServerPlayer target, String nationName) {
		nationmanager manager = nationmanager.get(source.getServer());
		nationmanager.nationactionresult result = manager.adminAddPlayerToNation(target, nationName);
		if (!result.success()) {
			source.sendFailure(result.message());
			return 0;
		}

		source.sendSuccess(result::message, true);
		// The message echoes the name as typed, which may differ from the stored nation name.
		target.sendSystemMessage(Component.literal("An admin added you to " + nationName + "."));
		return 1;
	}

	/**
	 * Only the player is given; the manager finds which nation to remove them from.
	 */
	private static int adminRemoveMember(CommandSourceStack source, ServerPlayer target) {
		nationmanager manager = nationmanager.get(source.getServer());
		nationmanager.nationactionresult result = manager.adminRemovePlayerFromNation(target);
		if (!result.success()) {
			source.sendFailure(result.message());
			return 0;
		}

		source.sendSuccess(result::message, true);
		target.sendSystemMessage(Component.literal("An admin removed you from your nation."));
		return 1;
	}

	/**
	 * The target's own nation is used, so the player must already belong to one for the manager to
	 * succeed.
	 */
	private static int adminSetLeader(CommandSourceStack source, ServerPlayer target) {
		nationmanager manager = nationmanager.get(source.getServer());
		nationmanager.nationactionresult result = manager.adminSetLeader(target);
		if (!result.success()) {
			source.sendFailure(result.message());
			return 0;
		}

		source.sendSuccess(result::message, true);
		target.sendSystemMessage(Component.literal("An admin made you the leader of your nation."));
		return 1;
	}

	/**
	 * pointsDelta is signed: addpoints passes the amount as is, while subpoints and subtractpoints
	 * negate it. For example, subpoints 5 Foo arrives as -5. The argument's minimum of 0 means the
	 * negation cannot overflow.
	 */
	private static int adminAdjustPoints(CommandSourceStack source, String nationName, int pointsDelta) {
		nationmanager manager = nationmanager.get(source.getServer());
		nationmanager.nationactionresult result = manager.adminAdjustNationPoints(nationName, pointsDelta);
		if (!result.success()) {
			source.sendFailure(result.message());
			return 0;
		}

		source.sendSuccess(result::message, true);
		return 1;
	}

	/**
	 * The Optional is mapped straight to the command result: 1 with a one-line summary, or 0 with
	 * a failure if the player has no nation.
	 */
	private static int nationInfo(CommandSourceStack source) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		nationmanager manager = nationmanager.get(source.getServer());
		return manager.getNationForPlayer(player.getUUID())
				.map(nation -> {
					// The leader is resolved from the UUID by the manager, so the leader does not
					// need to be online.
					String leaderName = manager.getPlayerDisplayName(source.getServer(), nation.leaderId());
					// Member count, claimed chunks and points are read from the nation record at
					// the moment the command runs.
					source.sendSuccess(() -> Component.literal("Nation: " + nation.name() + " | Leader: " + leaderName + " | Members: " + nation.memberIds().size() + " | Claimed chunks: " + nation.territories().size() + " | Points: " + nation.points()).withStyle(nation.color().formatting()), false);
					return 1;
				})
				.orElseGet(() -> {
					source.sendFailure(Component.literal("You are not in a nation."));
					return 0;
				});
	}

	/**
	 * The order comes from getScoreboardNations; this method only numbers and prints it. An empty
	 * list still counts as success.
	 */
	private static int showScoreboard(CommandSourceStack source) {
		nationmanager manager = nationmanager.get(source.getServer());
		List<nationmanager.nationdata> nations = manager.getScoreboardNations();
		if (nations.isEmpty()) {
			source.sendSuccess(() -> Component.literal("No nations have been created yet."), false);
			return 1;
		}

		// The header is sent once, before any rows.
		source.sendSuccess(() -> Component.literal("Nation Scoreboard").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
		for (int index = 0; index < nations.size(); index++) {
			nationmanager.nationdata nation = nations.get(index);
			// placement is an effectively final copy for the lambda; index 0 is printed as "1. ".
			int placement = index + 1;
			source.sendSuccess(() -> Component.literal(placement + ". ")
					.append(Component.literal(nation.name()).withStyle(nation.color().formatting()))
					.append(Component.literal(" - " + nation.points() + " points | Members: " + nation.memberIds().size() + " | Chunks: " + nation.territories().size())), false);
		}
		return 1;
	}

	/**
	 * Reached through both menu and ui; the menu itself is handled by nationuimanager.
	 */
	private static int openNationMenu(CommandSourceStack source) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		nationuimanager.openMainMenu(player);
		return 1;
	}

	/**
	 * Shared by concede and draw, so both suggest only nations the caller's nation is currently at
	 * war with.
	 */
	private static CompletableFuture<Suggestions> suggestWarOpponents(
			CommandContext<CommandSourceStack> context,
			SuggestionsBuilder builder
	) {
		try {
			ServerPlayer player = context.getSource().getPlayerOrException();
			nationmanager manager = nationmanager.get(context.getSource().getServer());
			return SharedSuggestionProvider.suggest(manager.getWarOpponentNames(player.getUUID()), builder);
		} catch (CommandSyntaxException exception) {
			// A non-player source gets no suggestions instead of an error.
			return builder.buildFuture();
		}
	}

	/**
	 * Every online player receives the message, including the sender, who also got it through
	 * sendSuccess.
	 */
	private static void broadcastToServer(CommandSourceStack source, Component message) {
		for (ServerPlayer onlinePlayer : source.getServer().getPlayerList().getPlayers()) {
			onlinePlayer.sendSystemMessage(message);
		}
	}

	/**
	 * Sends the message only to online players whose current nation id equals nationId; offline
	 * members are skipped.
	 */
	private static void notifyNationMembers(CommandSourceStack source, nationmanager manager, UUID nationId, Component message) {
		for (ServerPlayer onlinePlayer : source.getServer().getPlayerList().getPlayers()) {
			if (manager.getNationForPlayer(onlinePlayer.getUUID()).map(nation -> nation.id().equals(nationId)).orElse(false)) {
				onlinePlayer.sendSystemMessage(message);
			}
		}
	}
}
