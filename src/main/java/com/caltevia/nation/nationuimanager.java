/*
 * Builds server-side chest menus for nations in which each item works as a button, and collects
 * typed input through chat. openMenu builds a container through createMenu, which lays down filler
 * panes and then the page's buttons. A click in the menu's own slots reaches handleMenuClick,
 * which dispatches to a per-page handler. That handler opens another page, starts a chat prompt,
 * or calls nationmanager. Pending prompts, create drafts, invite answers and invite cooldowns live
 * in four static maps keyed by player UUID. handleServerChat consumes prompt and invite replies,
 * tickServer expires them by overworld game time, and clearPlayer discards one player's state.
 */
package com.caltevia.nation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.ServerChatEvent;

public final class nationuimanager {
    /**
     * Durations are in game ticks at 20 per second, so a chat prompt lasts 30 seconds (600 ticks).
     */
    private static final int PROMPT_TIMEOUT_TICKS = 20 * 30;
    /**
     * Invite answer window of 200 ticks, or 10 seconds; the chat text sent to both players
     * hard-codes "10 seconds", so the two must change together.
     */
    private static final int INVITE_RESPONSE_TIMEOUT_TICKS = 20 * 10;
    /**
     * 300 ticks, which is 100 ticks longer than the answer window, so a target cannot be
     * re-invited for 5 seconds after an unanswered invite expires.
     */
    private static final int INVITE_RESPONSE_COOLDOWN_TICKS = 20 * 15;
    private static final int MAIN_MENU_SIZE = 27;
    private static final int NATIONS_MENU_SIZE = 54;
    /**
     * Slot 18, the first slot of the bottom row of the 27-slot, three-row grid; every 27-slot page
     * puts its Back or Close button here.
     */
    private static final int MAIN_BACK_SLOT = MAIN_MENU_SIZE - 9;
    /**
     * Slot 45 is the first slot of the bottom row of the six-row list, and it also counts the
     * nation slots per page (0 to 44).
     */
    private static final int LIST_BACK_SLOT = NATIONS_MENU_SIZE - 9;
    /**
     * Slot 47, third from the left in the bottom row; slot 53 below is the bottom-right corner.
     */
    private static final int LIST_PREVIOUS_SLOT = NATIONS_MENU_SIZE - 7;
    private static final int LIST_NEXT_SLOT = NATIONS_MENU_SIZE - 1;
    /**
     * The slot numbers of different pages overlap (10 is View Nation, Rename and Choose Name).
     * This is harmless because each page has its own click handler.
     */
    private static final int VIEW_NATION_SLOT = 10;
    private static final int CREATE_NATION_SLOT = 13;
    private static final int VIEW_ALL_NATIONS_SLOT = 16;
    private static final int RENAME_NATION_SLOT = 10;
    private static final int CHANGE_COLOR_SLOT = 12;
    private static final int INVITE_PLAYER_SLOT = 14;
    private static final int LEAVE_NATION_SLOT = 16;
    private static final int CREATE_NAME_SLOT = 10;
    private static final int CREATE_COLOR_SLOT = 13;
    private static final int CREATE_CONFIRM_SLOT = 16;
    /**
     * Slot 4 is the middle of the top row, where every 27-slot page puts a summary or preview
     * item.
     */
    private static final int MENU_PREVIEW_SLOT = 4;
    /**
     * The centre of the 54-slot list grid, used only when there are no nations to show.
     */
    private static final int EMPTY_NATIONS_SLOT = 22;
    /**
     * Columns 1 to 7 of the top two rows, giving 14 slots. Index i here pairs with
     * themecolor.values()[i] in both populateColorPickerMenu and getColorFromSlot.
     */
    private static final int[] COLOR_PICKER_SLOTS = {1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13, 14, 15, 16};

    /**
     * Keyed by the player who must type the answer; at most one prompt per player, and a new
     * prompt replaces the old one.
     */
    private static final Map<UUID, PromptState> PENDING_PROMPTS = new HashMap<>();
    private static final Map<UUID, CreateNationDraft> CREATE_DRAFTS = new HashMap<>();
    /**
     * Keyed by the invited player, not the inviter, so each target has at most one open invite at
     * a time.
     */
    private static final Map<UUID, PendingInviteResponse> PENDING_INVITE_RESPONSES = new HashMap<>();
    /**
     * Game tick until which the target cannot get a new invite; entries are overwritten but never
     * removed by this class.
     */
    private static final Map<UUID, Long> INVITE_RESPONSE_COOLDOWNS = new HashMap<>();

    private nationuimanager() {
    }

    /**
     * Every path back to the top level goes through here, always on page index 0.
     */
    public static void openMainMenu(ServerPlayer player) {
        openMenu(player, new MenuContext(MenuPage.MAIN, 0));
    }

    /**
     * Must run on each server tick so that prompts and invites end on time even when the player
     * never types again. Expired keys are gathered first and removed in a second loop, because
     * removing entries while iterating a HashMap's entry set would throw
     * ConcurrentModificationException.
     */
    public static void tickServer(MinecraftServer server) {
        long gameTime = server.overworld().getGameTime();
        List<UUID> expiredPrompts = new ArrayList<>();
        for (Map.Entry<UUID, PromptState> entry : PENDING_PROMPTS.entrySet()) {
            if (entry.getValue().expiresAtTick() <= gameTime) {
                expiredPrompts.add(entry.getKey());
            }
        }

        for (UUID playerId : expiredPrompts) {
            // remove returns null if the entry is already gone; the check keeps the message from
            // being sent twice.
            PromptState expiredPrompt = PENDING_PROMPTS.remove(playerId);
            if (expiredPrompt == null) {
                continue;
            }

            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player != null) {
                player.sendSystemMessage(Component.literal("That menu prompt expired. Open the nation menu again if you still want to change it."));
            }
        }

        List<UUID> expiredInviteTargets = new ArrayList<>();
        for (Map.Entry<UUID, PendingInviteResponse> entry : PENDING_INVITE_RESPONSES.entrySet()) {
            if (entry.getValue().expiresAtTick() <= gameTime) {
                expiredInviteTargets.add(entry.getKey());
            }
        }

        for (UUID targetPlayerId : expiredInviteTargets) {
            PendingInviteResponse response = PENDING_INVITE_RESPONSES.remove(targetPlayerId);
            if (response == null) {
                continue;
            }

            // An expired invite is declined in nationmanager as well, so it does not stay open
            // there after this class forgets it.
            nationmanager manager = nationmanager.get(server);
            manager.declineInvite(targetPlayerId, response.nationId());

            ServerPlayer targetPlayer = server.getPlayerList().getPlayer(targetPlayerId);
            if (targetPlayer != null) {
                targetPlayer.sendSystemMessage(Component.literal("That nation invite expired."));
            }

            ServerPlayer inviter = server.getPlayerList().getPlayer(response.inviterPlayerId());
            if (inviter != null) {
                inviter.sendSystemMessage(Component.literal("Your nation invite expired before it was accepted."));
            }
        }
    }

    /**
     * Drops the player's prompt, draft and pending invite answer. A pending invite is declined in
     * nationmanager so it does not linger. The cooldown entry is left in place.
     */
    public static void clearPlayer(ServerPlayer player) {
        PENDING_PROMPTS.remove(player.getUUID());
        CREATE_DRAFTS.remove(player.getUUID());
        PendingInviteResponse response = PENDING_INVITE_RESPONSES.remove(player.getUUID());
        if (response != null && player.level().getServer() != null) {
            nationmanager.get(player.level().getServer()).declineInvite(player.getUUID(), response.nationId());
        }
    }

    /**
     * Invite answers are checked before menu prompts, so while an invite is pending every chat
     * line goes to it and no prompt can be answered. Cancelling the event keeps the reply out of
     * public chat.
     */
    public static void handleServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        if (player.level().getServer() == null) {
            return;
        }

        if (tryHandleInviteResponse(player, event.getRawText().trim())) {
            event.setCanceled(true);
            return;
        }

        if (tryHandlePrompt(player, event.getRawText().trim())) {
            event.setCanceled(true);
        }
    }

    /**
     * Returns true whenever an invite is pending and unexpired, even for unrelated text, so the
     * player cannot chat normally until they answer or the invite ends. Accepted answers are y,
     * yes, n and no in any case; for example "YES" becomes "yes" and is an accept.
     */
    private static boolean tryHandleInviteResponse(ServerPlayer player, String rawText) {
        PendingInviteResponse response = PENDING_INVITE_RESPONSES.get(player.getUUID());
        if (response == null || player.level().getServer() == null) {
            return false;
        }

        long gameTime = player.level().getServer().overworld().getGameTime();
        // Expiry is also checked here because tickServer may not have run since the deadline
        // passed; the late reply is consumed, not shown.
        if (response.expiresAtTick() <= gameTime) {
            PENDING_INVITE_RESPONSES.remove(player.getUUID());
            nationmanager.get(player.level().getServer()).declineInvite(player.getUUID(), response.nationId());
            player.sendSystemMessage(Component.literal("That nation invite expired."));
            return true;
        }

        String normalized = rawText.toLowerCase(Locale.ROOT);
        if (!normalized.equals("y") && !normalized.equals("yes") && !normalized.equals("n") && !normalized.equals("no")) {
            player.sendSystemMessage(Component.literal("Type Y to accept or N to decline the nation invite."));
            return true;
        }

        // The entry is removed before nationmanager is called, so a second reply cannot act on the
        // same invite.
        PENDING_INVITE_RESPONSES.remove(player.getUUID());
        nationmanager manager = nationmanager.get(player.level().getServer());
        ServerPlayer inviter = player.level().getServer().getPlayerList().getPlayer(response.inviterPlayerId());
        // The earlier check allows only y, yes, n or no, so a leading "y" means accept and
        // anything else falls through to decline.
        if (normalized.startsWith("y")) {
            nationmanager.nationactionresult result = manager.acceptInvite(player, response.nationId());
            if (!result.success()) {
                player.sendSystemMessage(result.message());
                // A failed accept is turned into a decline so the invite does not stay open in
                // nationmanager.
                manager.declineInvite(player.getUUID(), response.nationId());
                if (inviter != null) {
                    inviter.sendSystemMessage(Component.literal(player.getGameProfile().getName() + " could not accept your nation invite."));
                }
                return true;
            }

            player.sendSystemMessage(result.message());
            if (inviter != null) {
                inviter.sendSystemMessage(Component.literal(player.getGameProfile().getName() + " accepted your nation invite."));
            }
            return true;
        }

        manager.declineInvite(player.getUUID(), response.nationId());
        player.sendSystemMessage(Component.literal("You declined the nation invite."));
        if (inviter != null) {
            inviter.sendSystemMessage(Component.literal(player.getGameProfile().getName() + " declined your nation invite."));
        }
        return true;
    }

    /**
     * Returns false when no prompt is pending or it has just expired, so the line is then posted
     * as normal chat. "cancel", in any case, drops the prompt and reopens the page it came from.
     */
    private static boolean tryHandlePrompt(ServerPlayer player, String rawText) {
        PromptState prompt = PENDING_PROMPTS.get(player.getUUID());
        if (prompt == null || player.level().getServer() == null) {
            return false;
        }

        long gameTime = player.level().getServer().overworld().getGameTime();
        if (prompt.expiresAtTick() <= gameTime) {
            PENDING_PROMPTS.remove(player.getUUID());
            player.sendSystemMessage(Component.literal("That menu prompt expired."));
            return false;
        }

        // The prompt is removed before it is handled, so a single chat line answers it exactly
        // once, even if the handler opens a new prompt.
        PENDING_PROMPTS.remove(player.getUUID());
        if (rawText.equalsIgnoreCase("cancel")) {
            player.sendSystemMessage(Component.literal("Menu prompt cancelled."));
            reopenPromptMenu(player, prompt.returnContext());
            return true;
        }

        switch (prompt.type()) {
            case CREATE_NATION_NAME -> handleCreateNationNamePrompt(player, rawText, prompt.returnContext());
            case RENAME_NATION -> handleRenameNationPrompt(player, rawText, prompt.returnContext());
            case INVITE_PLAYER -> handleInvitePlayerPrompt(player, rawText, prompt.returnContext());
            default -> {
            }
        }

        return true;
    }

    /**
     * Only stores the name in the draft and does not check it; blank names are rejected in
     * confirmCreateNation, and other rules are left to createNation. withName trims the text.
     */
    private static void handleCreateNationNamePrompt(ServerPlayer player, String nationName, MenuContext returnContext) {
        CreateNationDraft updatedDraft = getOrCreateDraft(player).withName(nationName);
        CREATE_DRAFTS.put(player.getUUID(), updatedDraft);
        player.sendSystemMessage(Component.literal("Nation draft name set to " + nationName + "."));
        openMenu(player, returnContext);
    }

    /**
     * The rename check and its error text come from nationmanager; the View Nation page is
     * reopened either way so the player sees the current name.
     */
    private static void handleRenameNationPrompt(ServerPlayer player, String nationName, MenuContext returnContext) {
        if (player.level().getServer() == null) {
            return;
        }

        nationmanager.nationactionresult result = nationmanager.get(player.level().getServer()).renameNation(player, nationName);
        player.sendSystemMessage(result.message());
        openMenu(player, returnContext);
    }

    /**
     * Matches the typed name against online players without regard to case. An offline or
     * misspelled name only sends a message and reopens the menu.
     */
    private static void handleInvitePlayerPrompt(ServerPlayer player, String playerName, MenuContext returnContext) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }

        ServerPlayer targetPlayer = findOnlinePlayerByName(server, playerName);
        if (targetPlayer == null) {
            player.sendSystemMessage(Component.literal("That player is not online."));
            openMenu(player, returnContext);
            return;
        }

        sendTimedInvite(player, targetPlayer);
        openMenu(player, returnContext);
    }

    /**
     * Runs its checks in this order: the target's cooldown, an already pending answer,
     * nationmanager.invitePlayer, and then the inviter's nation for the nation id. Answer and
     * cooldown state are recorded only when all pass. Example: an invite at tick 1000 expires at
     * 1200 and blocks new invites until 1300.
     */
    private static void sendTimedInvite(ServerPlayer inviter, ServerPlayer targetPlayer) {
        MinecraftServer server = inviter.level().getServer();
        if (server == null) {
            return;
        }

        nationmanager manager = nationmanager.get(server);
        long gameTime = server.overworld().getGameTime();
        Long cooldownUntil = INVITE_RESPONSE_COOLDOWNS.get(targetPlayer.getUUID());
        if (cooldownUntil != null && cooldownUntil > gameTime) {
            inviter.sendSystemMessage(Component.literal(targetPlayer.getGameProfile().getName() + " just received a nation invite. Try again in a few seconds."));
            return;
        }

        if (PENDING_INVITE_RESPONSES.containsKey(targetPlayer.getUUID())) {
            inviter.sendSystemMessage(Component.literal(targetPlayer.getGameProfile().getName() + " already has a pending nation invite."));
            return;
        }

        nationmanager.nationactionresult result = manager.invitePlayer(inviter, targetPlayer);
        if (!result.success()) {
            inviter.sendSystemMessage(result.message());
            return;
        }

        Optional<nationmanager.nationdata> inviterNation = manager.getNationForPlayer(inviter.getUUID());
        if (inviterNation.isEmpty()) {
            inviter.sendSystemMessage(Component.literal("You must be in a nation to invite players."));
            return;
        }

        nationmanager.nationdata nation = inviterNation.get();
        PENDING_INVITE_RESPONSES.put(
                targetPlayer.getUUID(),
                new PendingInviteResponse(nation.id(), inviter.getUUID(), gameTime + INVITE_RESPONSE_TIMEOUT_TICKS)
        );
        INVITE_RESPONSE_COOLDOWNS.put(targetPlayer.getUUID(), gameTime + INVITE_RESPONSE_COOLDOWN_TICKS);

        inviter.sendSystemMessage(Component.literal("Invitation sent to " + targetPlayer.getGameProfile().getName() + ". They have 10 seconds to answer."));
        targetPlayer.sendSystemMessage(
                Component.literal(inviter.getGameProfile().getName() + " invited you to join ")
                        .append(Component.literal(nation.name()).withStyle(nation.color().formatting()))
                        .append(Component.literal(". Type Y to accept or N to decline within 10 seconds."))
        );
    }

    /**
     * The title is computed once at open, and the menu body is built in the provider callback. The
     * outer player is captured instead of the callback's player argument.
     */
    private static void openMenu(ServerPlayer player, MenuContext context) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignoredPlayer) -> createMenu(containerId, inventory, player, context),
                titleFor(player, context)
        ));
    }

    /**
     * The container size (54 for the nation list, 27 otherwise) must equal nationMenu's row count
     * times nine. The filler is laid first so populateMenu only overwrites the button slots.
     */
    private static nationMenu createMenu(int containerId, Inventory inventory, ServerPlayer player, MenuContext context) {
        int menuSize = context.page() == MenuPage.VIEW_ALL_NATIONS ? NATIONS_MENU_SIZE : MAIN_MENU_SIZE;
        SimpleContainer container = new SimpleContainer(menuSize);
        fillMenu(container);
        populateMenu(container, player, context);
        return new nationMenu(containerId, inventory, container, context);
    }

    /**
     * Each page writes only its button slots; every other slot keeps the filler pane.
     */
    private static void populateMenu(SimpleContainer container, ServerPlayer player, MenuContext context) {
        switch (context.page()) {
            case MAIN -> populateMainMenu(container, player);
            case VIEW_NATION -> populateViewNationMenu(container, player);
            case CREATE_NATION -> populateCreateNationMenu(container, player);
            case COLOR_PICKER_FOR_CREATE, COLOR_PICKER_FOR_VIEW_NATION -> populateColorPickerMenu(container);
            case VIEW_ALL_NATIONS -> populateAllNationsMenu(container, player, context.pageIndex());
        }
    }

    private static void populateMainMenu(SimpleContainer container, ServerPlayer player) {
        container.setItem(MENU_PREVIEW_SLOT, createMenuInfoItem(player));
        container.setItem(VIEW_NATION_SLOT, createNamedItem(Items.WHITE_BANNER, Component.literal("View Nation").withStyle(ChatFormatting.GOLD)));
        container.setItem(CREATE_NATION_SLOT, createNamedItem(Items.ENDER_PEARL, Component.literal("Create Nation").withStyle(ChatFormatting.AQUA)));
        container.setItem(VIEW_ALL_NATIONS_SLOT, createNamedItem(Items.DIAMOND_SWORD, Component.literal("View All Nations").withStyle(ChatFormatting.RED)));
        container.setItem(MAIN_BACK_SLOT, createNamedItem(Items.BARRIER, Component.literal("Close Menu").withStyle(ChatFormatting.RED)));
    }

    /**
     * With no nation, shows only a notice and Back, and none of the action buttons. Clicks on
     * those empty slots still reach handleViewNationMenuClick, where nationmanager's results
     * report the failure.
     */
    private static void populateViewNationMenu(SimpleContainer container, ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }

        nationmanager manager = nationmanager.get(server);
        Optional<nationmanager.nationdata> nationOptional = manager.getNationForPlayer(player.getUUID());
        if (nationOptional.isEmpty()) {
            container.setItem(MENU_PREVIEW_SLOT, createNamedItem(Items.BARRIER, Component.literal("You are not in a nation.").withStyle(ChatFormatting.RED)));
            container.setItem(MAIN_BACK_SLOT, createNamedItem(Items.BARRIER, Component.literal("Back").withStyle(ChatFormatting.RED)));
            return;
        }

        nationmanager.nationdata nation = nationOptional.get();
        container.setItem(MENU_PREVIEW_SLOT, createNationBannerItem(nation));
        container.setItem(RENAME_NATION_SLOT, createNamedItem(Items.OAK_SIGN, Component.literal("Rename Nation").withStyle(ChatFormatting.YELLOW)));
        container.setItem(CHANGE_COLOR_SLOT, createNamedItem(getDyeForColor(nation.color()), Component.literal("Change Theme Color").withStyle(nation.color().formatting())));
        container.setItem(INVITE_PLAYER_SLOT, createNamedItem(Items.PLAYER_HEAD, Component.literal("Invite Player").withStyle(ChatFormatting.GREEN)));
        container.setItem(LEAVE_NATION_SLOT, createNamedItem(Items.RED_BED, Component.literal("Leave Nation").withStyle(ChatFormatting.RED)));
        container.setItem(MAIN_BACK_SLOT, createNamedItem(Items.BARRIER, Component.literal("Back").withStyle(ChatFormatting.RED)));
    }

    private static void populateCreateNationMenu(SimpleContainer container, ServerPlayer player) {
        // getOrCreateDraft stores an empty draft on first view, so the page always has one to
        // show.
        CreateNationDraft draft = getOrCreateDraft(player);
        container.setItem(MENU_PREVIEW_SLOT, createDraftPreviewItem(draft));
        container.setItem(CREATE_NAME_SLOT, createNamedItem(Items.OAK_SIGN, Component.literal("Choose Nation Name").withStyle(ChatFormatting.YELLOW)));
        // A colourless draft shows a gray dye labelled "Choose Theme Color"; once a colour is
        // picked, the dye, label and text colour follow it.
        container.setItem(CREATE_COLOR_SLOT, createNamedItem(
                draft.color() == null ? Items.GRAY_DYE : getDyeForColor(draft.color()),
                Component.literal(draft.color() == null ? "Choose Theme Color" : "Theme Color: " + formatColorName(draft.color()))
                        .withStyle(draft.color() == null ? ChatFormatting.GRAY : draft.color().formatting())
        ));
        container.setItem(CREATE_CONFIRM_SLOT, createNamedItem(Items.EMERALD_BLOCK, Component.literal("Create This Nation").withStyle(ChatFormatting.GREEN)));
        container.setItem(MAIN_BACK_SLOT, createNamedItem(Items.BARRIER, Component.literal("Back").withStyle(ChatFormatting.RED)));
    }

    private static void populateColorPickerMenu(SimpleContainer container) {
        nationmanager.themecolor[] colors = nationmanager.themecolor.values();
        // The loop stops at whichever is shorter, the colour list or the slot list, so neither
        // array is indexed past its end.
        for (int index = 0; index < colors.length && index < COLOR_PICKER_SLOTS.length; index++) {
            nationmanager.themecolor color = colors[index];
            container.setItem(
                    COLOR_PICKER_SLOTS[index],
                    createNamedItem(getDyeForColor(color), Component.literal(formatColorName(color)).withStyle(color.formatting()))
            );
        }
        container.setItem(MAIN_BACK_SLOT, createNamedItem(Items.BARRIER, Component.literal("Back").withStyle(ChatFormatting.RED)));
    }

    /**
     * Shows 45 nations per page from nationmanager's scoreboard order. Negative page indexes are
     * treated as 0. Example: with 50 nations, page 0 shows 0 to 44 with a Next arrow (0 + 45 <
     * 50); page 1 shows 45 to 49, with a Previous arrow and no Next arrow.
     */
    private static void populateAllNationsMenu(SimpleContainer container, ServerPlayer player, int pageIndex) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }

        List<nationmanager.nationdata> nations = nationmanager.get(server).getScoreboardNations();
        int startIndex = Math.max(0, pageIndex) * LIST_BACK_SLOT;
        for (int slot = 0; slot < LIST_BACK_SLOT; slot++) {
            int nationIndex = startIndex + slot;
            if (nationIndex >= nations.size()) {
                break;
            }

            nationmanager.nationdata nation = nations.get(nationIndex);
            container.setItem(slot, createNamedItem(getDyeForColor(nation.color()), Component.literal(nation.name()).withStyle(nation.color().formatting())));
        }

        if (nations.isEmpty()) {
            container.setItem(EMPTY_NATIONS_SLOT, createNamedItem(Items.PAPER, Component.literal("No nations have been created yet.").withStyle(ChatFormatting.GRAY)));
        }

        if (pageIndex > 0) {
            container.setItem(LIST_PREVIOUS_SLOT, createNamedItem(Items.ARROW, Component.literal("Previous Page").withStyle(ChatFormatting.YELLOW)));
        }

        if (startIndex + LIST_BACK_SLOT < nations.size()) {
            container.setItem(LIST_NEXT_SLOT, createNamedItem(Items.ARROW, Component.literal("Next Page").withStyle(ChatFormatting.YELLOW)));
        }

        // Set last, so the Back button in slot 45 is never covered by a nation entry; the loop
        // above stops at slot 44.
        container.setItem(LIST_BACK_SLOT, createNamedItem(Items.BARRIER, Component.literal("Back").withStyle(ChatFormatting.RED)));
    }

    /**
     * Receives only slots of the menu's own container, because nationMenu.clicked passes other
     * slots to the vanilla handler.
     */
    private static void handleMenuClick(ServerPlayer player, MenuContext context, int slotId) {
        switch (context.page()) {
            case MAIN -> handleMainMenuClick(player, slotId);
            case VIEW_NATION -> handleViewNationMenuClick(player, slotId);
            case CREATE_NATION -> handleCreateNationMenuClick(player, slotId);
            case COLOR_PICKER_FOR_CREATE -> handleCreateColorMenuClick(player, slotId);
            case COLOR_PICKER_FOR_VIEW_NATION -> handleViewNationColorMenuClick(player, slotId);
            case VIEW_ALL_NATIONS -> handleAllNationsMenuClick(player, slotId, context.pageIndex());
        }
    }

    private static void handleMainMenuClick(ServerPlayer player, int slotId) {
        switch (slotId) {
            // The hasNation check keeps players without a nation out of the View Nation page and
            // sends them a hint.
            case VIEW_NATION_SLOT -> {
                if (player.level().getServer() == null) {
                    return;
                }

                nationmanager manager = nationmanager.get(player.level().getServer());
                if (!manager.hasNation(player.getUUID())) {
                    player.sendSystemMessage(Component.literal("You must create a nation first."));
                    return;
                }

                openMenu(player, new MenuContext(MenuPage.VIEW_NATION, 0));
            }
            // Players who already belong to a nation are kept off the create page;
            // nationmanager.createNation may still check again when they confirm.
            case CREATE_NATION_SLOT -> {
                if (player.level().getServer() == null) {
                    return;
                }

                nationmanager manager = nationmanager.get(player.level().getServer());
                if (manager.hasNation(player.getUUID())) {
                    player.sendSystemMessage(Component.literal("You are already in a nation."));
                    return;
                }

                openMenu(player, new MenuContext(MenuPage.CREATE_NATION, 0));
            }
            // The list always opens on its first page.
            case VIEW_ALL_NATIONS_SLOT -> openMenu(player, new MenuContext(MenuPage.VIEW_ALL_NATIONS, 0));
            case MAIN_BACK_SLOT -> player.closeContainer();
            default -> {
            }
        }
    }

    private static void handleViewNationMenuClick(ServerPlayer player, int slotId) {
        switch (slotId) {
            // Both prompts return to the View Nation page after the player's chat reply or
            // "cancel".
            case RENAME_NATION_SLOT -> startPrompt(
                    player,
                    PromptType.RENAME_NATION,
                    new MenuContext(MenuPage.VIEW_NATION, 0),
                    Component.literal("Type the new nation name in chat. Type cancel to stop.")
            );
            case CHANGE_COLOR_SLOT -> openMenu(player, new MenuContext(MenuPage.COLOR_PICKER_FOR_VIEW_NATION, 0));
            case INVITE_PLAYER_SLOT -> startPrompt(
                    player,
                    PromptType.INVITE_PLAYER,
                    new MenuContext(MenuPage.VIEW_NATION, 0),
                    Component.literal("Type the exact player name to invite. Type cancel to stop.")
            );
            // The leave result comes from nationmanager; the main menu opens even when leaving
            // fails.
            case LEAVE_NATION_SLOT -> {
                if (player.level().getServer() == null) {
                    return;
                }

                nationmanager.nationactionresult result = nationmanager.get(player.level().getServer()).leaveNation(player);
                player.sendSystemMessage(result.message());
                openMainMenu(player);
            }
            case MAIN_BACK_SLOT -> openMainMenu(player);
            default -> {
            }
        }
    }

    private static void handleCreateNationMenuClick(ServerPlayer player, int slotId) {
        switch (slotId) {
            case CREATE_NAME_SLOT -> startPrompt(
                    player,
                    PromptType.CREATE_NATION_NAME,
                    new MenuContext(MenuPage.CREATE_NATION, 0),
                    Component.literal("Type your nation name in chat. Type cancel to stop.")
            );
            case CREATE_COLOR_SLOT -> openMenu(player, new MenuContext(MenuPage.COLOR_PICKER_FOR_CREATE, 0));
            case CREATE_CONFIRM_SLOT -> confirmCreateNation(player);
            case MAIN_BACK_SLOT -> openMainMenu(player);
            default -> {
            }
        }
    }

    /**
     * Slot 18 is not a colour slot, so getColorFromSlot returns null for it and the Back check
     * runs inside the null branch; filler slots also return null and do nothing.
     */
    private static void handleCreateColorMenuClick(ServerPlayer player, int slotId) {
        nationmanager.themecolor selectedColor = getColorFromSlot(slotId);
        if (selectedColor == null) {
            if (slotId == MAIN_BACK_SLOT) {
                openMenu(player, new MenuContext(MenuPage.CREATE_NATION, 0));
            }
            return;
        }

        // Picking a colour keeps any name already typed, because withColor copies the draft's
        // name.
        CreateNationDraft updatedDraft = getOrCreateDraft(player).withColor(selectedColor);
        CREATE_DRAFTS.put(player.getUUID(), updatedDraft);
        player.sendSystemMessage(Component.literal("Nation draft color set to " + formatColorName(selectedColor) + ".").withStyle(selectedColor.formatting()));
        openMenu(player, new MenuContext(MenuPage.CREATE_NATION, 0));
    }

    /**
     * Back is checked before the colour lookup, which returns null for slot 18 and would otherwise
     * end the click silently.
     */
    private static void handleViewNationColorMenuClick(ServerPlayer player, int slotId) {
        if (slotId == MAIN_BACK_SLOT) {
            openMenu(player, new MenuContext(MenuPage.VIEW_NATION, 0));
            return;
        }

        nationmanager.themecolor selectedColor = getColorFromSlot(slotId);
        if (selectedColor == null || player.level().getServer() == null) {
            return;
        }

        // nationmanager takes the colour's command name as a string, and its result message is
        // shown to the player.
        nationmanager.nationactionresult result = nationmanager.get(player.level().getServer()).changeNationColor(player, selectedColor.commandName());
        player.sendSystemMessage(result.message());
        openMenu(player, new MenuContext(MenuPage.VIEW_NATION, 0));
    }

    /**
     * Back, Previous and Next are matched by slot number before the range check; Previous acts
     * only above page 0. Remaining clicks must be in slots 0 to 44 and map to pageIndex * 45 +
     * slot. Example: page 1, slot 3 is nation index 48.
     */
    private static void handleAllNationsMenuClick(ServerPlayer player, int slotId, int pageIndex) {
        if (slotId == LIST_BACK_SLOT) {
            openMainMenu(player);
            return;
        }

        if (slotId == LIST_PREVIOUS_SLOT && pageIndex > 0) {
            openMenu(player, new MenuContext(MenuPage.VIEW_ALL_NATIONS, pageIndex - 1));
            return;
        }

        if (slotId == LIST_NEXT_SLOT) {
            openMenu(player, new MenuContext(MenuPage.VIEW_ALL_NATIONS, pageIndex + 1));
            return;
        }

        if (slotId < 0 || slotId >= LIST_BACK_SLOT || player.level().getServer() == null) {
            return;
        }

        // The list is fetched again at click time, so if nations changed since the page was drawn,
        // the index can point to another nation or past the end.
        List<nationmanager.nationdata> nations = nationmanager.get(player.level().getServer()).getScoreboardNations();
        int nationIndex = pageIndex * LIST_BACK_SLOT + slotId;
        if (nationIndex >= nations.size()) {
            return;
        }

        sendNationDetails(player, player.level().getServer(), nations.get(nationIndex));
    }

    /**
     * Checks the name and then the colour before calling createNation. The draft is kept on any
     * failure so the player can correct it, and it is dropped only after success, which also gives
     * the player a nation banner.
     */
    private static void confirmCreateNation(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }

        CreateNationDraft draft = getOrCreateDraft(player);
        if (draft.name() == null || draft.name().isBlank()) {
            player.sendSystemMessage(Component.literal("Set a nation name before creating it."));
            return;
        }

        if (draft.color() == null) {
            player.sendSystemMessage(Component.literal("Choose a theme color before creating your nation."));
            return;
        }

        nationmanager manager = nationmanager.get(server);
        nationmanager.nationactionresult result = manager.createNation(player, draft.name(), draft.color().commandName());
        player.sendSystemMessage(result.message());
        if (!result.success()) {
            return;
        }

        CREATE_DRAFTS.remove(player.getUUID());
        manager.getNationForPlayer(player.getUUID()).ifPresent(nation -> nationbannermanager.giveNationBanner(player, nation));
        openMenu(player, new MenuContext(MenuPage.VIEW_NATION, 0));
    }

    /**
     * Closes the open container so the player can type in chat. The reply is handled in
     * tryHandlePrompt and the menu reopens at returnContext. A later call overwrites a pending
     * prompt.
     */
    private static void startPrompt(ServerPlayer player, PromptType promptType, MenuContext returnContext, Component promptMessage) {
        if (player.level().getServer() == null) {
            return;
        }

        long expiresAtTick = player.level().getServer().overworld().getGameTime() + PROMPT_TIMEOUT_TICKS;
        PENDING_PROMPTS.put(player.getUUID(), new PromptState(promptType, returnContext, expiresAtTick));
        player.closeContainer();
        player.sendSystemMessage(promptMessage);
    }

    /**
     * Called when a prompt is cancelled and reopens the page it was started from.
     */
    private static void reopenPromptMenu(ServerPlayer player, MenuContext context) {
        openMenu(player, context);
    }

    /**
     * Null or blank input returns null before the player list is searched. The first online player
     * whose name matches, ignoring case and surrounding spaces, is returned.
     */
    private static ServerPlayer findOnlinePlayerByName(MinecraftServer server, String rawName) {
        String trimmedName = rawName == null ? "" : rawName.trim();
        if (trimmedName.isEmpty()) {
            return null;
        }

        return server.getPlayerList().getPlayers().stream()
                .filter(otherPlayer -> otherPlayer.getGameProfile().getName().equalsIgnoreCase(trimmedName))
                .findFirst()
                .orElse(null);
    }

    /**
     * Display names for the leader and members come from nationmanager. Member names are sorted
     * without regard to case and joined with ", ", or shown as "None" when there are no members;
     * the result is four chat lines.
     */
    private static void sendNationDetails(ServerPlayer player, MinecraftServer server, nationmanager.nationdata nation) {
        nationmanager manager = nationmanager.get(server);
        String leaderName = manager.getPlayerDisplayName(server, nation.leaderId());
        String members = nation.memberIds().stream()
                .map(memberId -> manager.getPlayerDisplayName(server, memberId))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .reduce((first, second) -> first + ", " + second)
                .orElse("None");

        player.sendSystemMessage(Component.literal("Nation: ").append(Component.literal(nation.name()).withStyle(nation.color().formatting())));
        player.sendSystemMessage(Component.literal("Leader: " + leaderName));
        player.sendSystemMessage(Component.literal("Points: " + nation.points() + " | Members: " + nation.memberIds().size() + " | Chunks: " + nation.territories().size()));
        player.sendSystemMessage(Component.literal("Members: " + members));
    }

    /**
     * The switch expression covers every MenuPage, so adding a page will not compile until it gets
     * a title here.
     */
    private static Component titleFor(ServerPlayer player, MenuContext context) {
        return switch (context.page()) {
            case MAIN -> Component.literal("Nation Menu").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
            case VIEW_NATION -> Component.literal("View Nation").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
            case CREATE_NATION -> Component.literal("Create Nation").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD);
            case COLOR_PICKER_FOR_CREATE, COLOR_PICKER_FOR_VIEW_NATION -> Component.literal("Choose Theme Color").withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD);
            case VIEW_ALL_NATIONS -> Component.literal("All Nations").withStyle(ChatFormatting.RED, ChatFormatting.BOLD);
        };
    }

    /**
     * Three cases: no server gives a plain "Nation Menu" map, no nation gives "No Nation Yet", and
     * otherwise a banner in the nation's colour shows its name and points, such as "Name | 12
     * pts".
     */
    private static ItemStack createMenuInfoItem(ServerPlayer player) {
        if (player.level().getServer() == null) {
            return createNamedItem(Items.MAP, Component.literal("Nation Menu").withStyle(ChatFormatting.GOLD));
        }

        nationmanager manager = nationmanager.get(player.level().getServer());
        Optional<nationmanager.nationdata> nationOptional = manager.getNationForPlayer(player.getUUID());
        if (nationOptional.isEmpty()) {
            return createNamedItem(Items.MAP, Component.literal("No Nation Yet").withStyle(ChatFormatting.GRAY));
        }

        nationmanager.nationdata nation = nationOptional.get();
        return createNamedItem(getBannerForColor(nation.color()), Component.literal(nation.name() + " | " + nation.points() + " pts").withStyle(nation.color().formatting()));
    }

    private static ItemStack createNationBannerItem(nationmanager.nationdata nation) {
        return createNamedItem(getBannerForColor(nation.color()), Component.literal(nation.name()).withStyle(nation.color().formatting()));
    }

    /**
     * An untouched draft shows a generic white banner; once either field is set, a missing name
     * shows "Unnamed Nation" and a missing colour falls back to a white banner and white text.
     */
    private static ItemStack createDraftPreviewItem(CreateNationDraft draft) {
        if (draft.name() == null && draft.color() == null) {
            return createNamedItem(Items.WHITE_BANNER, Component.literal("Nation Draft").withStyle(ChatFormatting.GRAY));
        }

        ChatFormatting formatting = draft.color() == null ? ChatFormatting.WHITE : draft.color().formatting();
        String name = draft.name() == null || draft.name().isBlank() ? "Unnamed Nation" : draft.name();
        return createNamedItem(
                draft.color() == null ? Items.WHITE_BANNER : getBannerForColor(draft.color()),
                Component.literal(name).withStyle(formatting)
        );
    }

    /**
     * Fills every slot with a gray pane whose name is a single space, so empty cells look blank.
     */
    private static void fillMenu(SimpleContainer container) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            container.setItem(slot, createNamedItem(Items.GRAY_STAINED_GLASS_PANE, Component.literal(" ")));
        }
    }

    /**
     * The label is set as the CUSTOM_NAME data component; clicks are told apart by slot number,
     * not by this name.
     */
    private static ItemStack createNamedItem(Item item, Component name) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, name);
        return stack;
    }

    /**
     * Exhaustive over themecolor, so the enum has exactly these 14 constants. Some pairs share an
     * item (RED and DARK_RED both give red dye) and differ only in the text colour of the label.
     */
    private static Item getDyeForColor(nationmanager.themecolor color) {
        return switch (color) {
            case RED -> Items.RED_DYE;
            case BLUE -> Items.BLUE_DYE;
            case GREEN -> Items.LIME_DYE;
            case YELLOW -> Items.YELLOW_DYE;
            case GOLD -> Items.ORANGE_DYE;
            case DARK_RED -> Items.RED_DYE;
            case DARK_BLUE -> Items.BLUE_DYE;
            case DARK_GREEN -> Items.GREEN_DYE;
            case AQUA -> Items.LIGHT_BLUE_DYE;
            case DARK_AQUA -> Items.CYAN_DYE;
            case LIGHT_PURPLE -> Items.MAGENTA_DYE;
            case DARK_PURPLE -> Items.PURPLE_DYE;
            case WHITE -> Items.WHITE_DYE;
            case GRAY -> Items.GRAY_DYE;
        };
    }

    /**
     * Uses the same pairing as getDyeForColor, so a colour's dye and banner always match.
     */
    private static Item getBannerForColor(nationmanager.themecolor color) {
        return switch (color) {
            case RED -> Items.RED_BANNER;
            case BLUE -> Items.BLUE_BANNER;
            case GREEN -> Items.LIME_BANNER;
            case YELLOW -> Items.YELLOW_BANNER;
            case GOLD -> Items.ORANGE_BANNER;
            case DARK_RED -> Items.RED_BANNER;
            case DARK_BLUE -> Items.BLUE_BANNER;
            case DARK_GREEN -> Items.GREEN_BANNER;
            case AQUA -> Items.LIGHT_BLUE_BANNER;
            case DARK_AQUA -> Items.CYAN_BANNER;
            case LIGHT_PURPLE -> Items.MAGENTA_BANNER;
            case DARK_PURPLE -> Items.PURPLE_BANNER;
            case WHITE -> Items.WHITE_BANNER;
            case GRAY -> Items.GRAY_BANNER;
        };
    }

    /**
     * Reverse of the picker layout: the slot's position in COLOR_PICKER_SLOTS is the enum index.
     * Example: slot 10 is at position 7, so it gives the eighth constant. Returns null for any
     * slot that is not a colour slot.
     */
    private static nationmanager.themecolor getColorFromSlot(int slotId) {
        for (int index = 0; index < COLOR_PICKER_SLOTS.length && index < nationmanager.themecolor.values().length; index++) {
            if (COLOR_PICKER_SLOTS[index] == slotId) {
                return nationmanager.themecolor.values()[index];
            }
        }

        return null;
    }

    /**
     * computeIfAbsent stores the empty draft, so simply viewing the create page leaves an entry
     * until clearPlayer or a successful creation removes it.
     */
    private static CreateNationDraft getOrCreateDraft(ServerPlayer player) {
        return CREATE_DRAFTS.computeIfAbsent(player.getUUID(), ignored -> new CreateNationDraft(null, null));
    }

    /**
     * Splits the command name on underscores and capitalises each word; for example, a command
     * name of dark_aqua becomes "Dark Aqua".
     */
    private static String formatColorName(nationmanager.themecolor color) {
        String[] words = color.commandName().split("_");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (!builder.isEmpty()) {
                builder.append(' ');
            }

            builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }

        return builder.toString();
    }

    private enum MenuPage {
        MAIN,
        VIEW_NATION,
        CREATE_NATION,
        /**
         * The two picker pages draw the same layout but differ in what a pick does and where Back
         * leads.
         */
        COLOR_PICKER_FOR_CREATE,
        COLOR_PICKER_FOR_VIEW_NATION,
        VIEW_ALL_NATIONS
    }

    private enum PromptType {
        CREATE_NATION_NAME,
        RENAME_NATION,
        INVITE_PLAYER
    }

    /**
     * pageIndex matters only for VIEW_ALL_NATIONS; every other page is opened with 0.
     */
    private record MenuContext(MenuPage page, int pageIndex) {
    }

    /**
     * returnContext is the page reopened after the reply or a cancel; expiresAtTick is in
     * overworld game time.
     */
    private record PromptState(PromptType type, MenuContext returnContext, long expiresAtTick) {
    }

    /**
     * Immutable; each edit returns a copy through withName or withColor, and the caller must put
     * the copy back into CREATE_DRAFTS.
     */
    private record CreateNationDraft(String name, nationmanager.themecolor color) {
        private CreateNationDraft withName(String updatedName) {
            return new CreateNationDraft(updatedName == null ? null : updatedName.trim(), this.color);
        }

        private CreateNationDraft withColor(nationmanager.themecolor updatedColor) {
            return new CreateNationDraft(this.name, updatedColor);
        }
    }

    /**
     * nationId is captured when the invite is sent, so accepting or declining names the inviter's
     * nation as it was at that moment.
     */
    private record PendingInviteResponse(UUID nationId, UUID inviterPlayerId, long expiresAtTick) {
    }

    /**
     * Holds its own page context so each open menu sends clicks to the handler of the page it
     * shows.
     */
    private static final class nationMenu extends ChestMenu {
        private final SimpleContainer container;
        private final MenuContext context;

        private nationMenu(int containerId, Inventory inventory, SimpleContainer container, MenuContext context) {
            // GENERIC_9x6 with 6 rows for the nation list and GENERIC_9x3 with 3 rows otherwise,
            // matching the 54- and 27-slot containers made in createMenu.
            super(menuTypeFor(context), containerId, inventory, container, rowCountFor(context));
            this.container = container;
            this.context = context;
        }

        // Clicks inside the menu's own slots act as buttons instead of moving items.
        @Override
        public void clicked(int slotId, int button, ClickType clickType, Player player) {
            // Slots outside the container, such as the player's inventory or the outside-window
            // slot -999, and non-server players go to the vanilla handler. Container slots skip
            // super, so their items are never picked up.
            if (slotId < 0 || slotId >= this.container.getContainerSize() || !(player instanceof ServerPlayer serverPlayer)) {
                super.clicked(slotId, button, clickType, player);
                return;
            }

            handleMenuClick(serverPlayer, this.context, slotId);
        }

        /**
         * Returning an empty stack makes shift-click move nothing, so the panes and buttons cannot
         * be pulled out.
         */
        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            return ItemStack.EMPTY;
        }

        private static MenuType<?> menuTypeFor(MenuContext context) {
            return context.page() == MenuPage.VIEW_ALL_NATIONS ? MenuType.GENERIC_9x6 : MenuType.GENERIC_9x3;
        }

        private static int rowCountFor(MenuContext context) {
            return context.page() == MenuPage.VIEW_ALL_NATIONS ? 6 : 3;
        }
    }
}
