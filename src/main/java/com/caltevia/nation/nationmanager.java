/*
 * Keeps the server's nations as one SavedData record in the overworld's data storage: each
 * nation's members, leader, colour, overworld chunk claims, points and banner, plus pending
 * invites, active wars and draw requests. Command and event handlers call the public methods. Each
 * one checks its rules, returns a small result record with a chat message, and on a change swaps
 * in a new immutable nationdata through replaceNation and then calls setDirty. nationsById is the
 * source of truth, while playerNationLookup and territoryLookup are indexes that only addNation,
 * replaceNation and removeNation keep in step with it. On load the savedstate codec decodes flat
 * lists and fromState rebuilds the maps, and toState flattens them back when the world saves.
 */
package com.caltevia.nation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.caltevia.SelkasGeoPoltics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Extends the game's SavedData, whose dirty flag set by setDirty decides whether save() is called
 * on the next world save, so every change below must end with setDirty to reach disk.
 */
public class nationmanager extends SavedData {

    /**
     * Key under which the data sits in the overworld's data storage; get() looks the data up by
     * this name, so a different name would find nothing and start from an empty manager.
     */
    private static final String DATA_NAME = "selkasgeopoltics_nations";
    // Restrict claims to one specific dimension (the overworld).
    private static final String CLAIM_DIMENSION_ID = Level.OVERWORLD.location().toString();
    /**
     * UUIDs are saved in their standard text form; decoding turns the string back with
     * UUID.fromString.
     */
    private static final Codec<UUID> UUID_CODEC = Codec.STRING.comapFlatMap(
            value -> {
                try {
                    return DataResult.success(UUID.fromString(value));
                } catch (IllegalArgumentException exception) {
                    // Reporting the failure through DataResult instead of letting the exception
                    // escape makes a bad id fail that decode step, which load() then logs.
                    return DataResult.error(() -> "Invalid UUID: " + value);
                }
            },
            UUID::toString
    );
    /**
     * The constructor builds a blank manager when nothing is saved yet, load() reads an existing
     * tag, and the LEVEL data-fix type is passed for data-fixing of the stored tag.
     */
    private static final SavedData.Factory<nationmanager> FACTORY = new SavedData.Factory<>(
            nationmanager::new,
            nationmanager::load,
            DataFixTypes.LEVEL
    );
    // --- Fast Saved lookups
    // these maps mirror the nation data in disk
    // they let commands and events resolve players, territories, invites, and wars without scanning the whole map every time
    private final Map<UUID, nationdata> nationsById = new HashMap<>(); // Nations are stored by their UUID so we can find them quickly
    /**
     * Derived index only: it is rebuilt from each nation's memberIds on load and never written
     * itself, so it must change only through addNation, replaceNation or removeNation.
     */
    private final Map<UUID, UUID> playerNationLookup = new HashMap<>(); // This tracks which nation each player belongs to (players can only belong to one nation at a time)
    /**
     * Keys are territoryclaim records, so two claims with the same dimension text and chunk
     * coordinates are the same key; like the player index, it is rebuilt from each nation's
     * territories list.
     */
    private final Map<territoryclaim, UUID> territoryLookup = new HashMap<>(); // this tracks which chunks belong to which nation
    //cached player names so scoreboard can show player names even if they are offline
    private final Map<UUID, String> knownPlayerNames = new HashMap<>();
    // Pending invites are stored per invited player.
    private final Map<UUID, Set<UUID>> pendingInvitesByPlayer = new HashMap<>();// a player can have invites from multiple nations (multiple nation invites)
    // Wars are stored as pairs, so checks stay simple.
    private final Set<nationwar> activeWars = new HashSet<>();// Wars between nations are stored as pairs of Uuids
    /**
     * Direction matters here: a request from A to B and one from B to A are separate entries, and
     * requestDraw ends the war once both directions have been asked for.
     */
    private final Set<wardrawrequest> pendingDrawRequests = new HashSet<>();// pending directional war draw requests

    // this function takes the saved data from disk and rebuilds the manager used in game
    private static nationmanager fromState(savedstate state) {
        // Starts from an empty manager and replays the saved lists into it, so the derived indexes
        // are rebuilt instead of read from disk.
        nationmanager manager = new nationmanager();

        for (nationdata nation : state.nations()) { // same but for all nations on the server
            // addNation fills nationsById and both lookup indexes from the nation's member and
            // territory lists.
            manager.addNation(nation);
        }

        for (storedplayername playerName : state.playerNames()) {
            // Passing false keeps the load from marking the data dirty, since these names came
            // straight from disk.
            manager.rememberPlayerName(playerName.playerId(), playerName.playerName(), false);
        }

        for (nationinvite invite : state.invites()) { // Uses invite data and converts the stored invite back into the in memory structure
            // Rows for the same player are merged back into that player's set of nation ids.
            manager.pendingInvitesByPlayer
                    .computeIfAbsent(invite.invitedPlayerId(), ignored -> new HashSet<>())
                    .add(invite.nationId());
        }

        // Saved war pairs are put back as they were written; they were built with
        // nationwar.between, so their order already matches what later contains checks build.
        manager.activeWars.addAll(state.wars());
        manager.pendingDrawRequests.addAll(state.drawRequests());// restores any pending draw requests

        return manager;
    }
    // This function converts the current manager back into the structure we actually save
    // We store pending invites as individual rows instead of a map.
    private savedstate toState() {
        // Turns the per-player invite sets into one row per player and nation; for example, a
        // player with invites from two nations becomes two nationinvite rows.
        List<nationinvite> invites = new ArrayList<>();
        for (Map.Entry<UUID, Set<UUID>> entry : pendingInvitesByPlayer.entrySet()) { // flatten pendingInvitesByPlayer into a list of invite rows
            for (UUID nationId : entry.getValue()) {
                invites.add(new nationinvite(nationId, entry.getKey()));
            }
        }

        // Every cached name is written, including those of players not in any nation.
        List<storedplayername> playerNames = knownPlayerNames.entrySet().stream()
                .map(entry -> new storedplayername(entry.getKey(), entry.getValue()))
                .toList();

        // List.copyOf takes a snapshot of each collection, so the encoded state does not follow
        // later changes to the live maps and sets.
        return new savedstate(
                List.copyOf(nationsById.values()),
                playerNames,
                invites,
                List.copyOf(activeWars),
                List.copyOf(pendingDrawRequests)
        );
    }

    // load() self explanatory
    // It reads nbt, decodes it using the codec, turns it into a manager, or gives back a fresh manager if the load fails.
    private static nationmanager load(CompoundTag tag, HolderLookup.Provider provider) {
        // resultOrPartial logs any decode error and still keeps a partial result if the codec
        // produced one; only when nothing at all could be decoded does the load fall back to a
        // fresh, empty manager.
        return savedstate.CODEC.parse(provider.createSerializationContext(NbtOps.INSTANCE), tag)
                .resultOrPartial(SelkasGeoPoltics.LOGGER::error)
                .map(nationmanager::fromState)
                .orElseGet(nationmanager::new);
    }

    // The game calls this automatically when the world saves.
    // We encode the current in memory state and merge it into the save tag.
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Encodes through the same savedstate codec that load() reads, so anything added to
        // savedstate is saved and loaded in one place.
        savedstate.CODEC.encodeStart(provider.createSerializationContext(NbtOps.INSTANCE), toState())
                .resultOrPartial(SelkasGeoPoltics.LOGGER::error)
                .ifPresent(encoded -> {
                    // Only a compound result is merged into the game's tag; the fields are added
                    // to the tag that was passed in, and that same tag is returned.
                    if (encoded instanceof CompoundTag encodedTag) {
                        tag.merge(encodedTag);
                    }
                });
        return tag;
    }

    // This gets the saved manager from the overworld data storage.
    // If the mod has never saved nation data before, a fresh one is created.
    public static nationmanager get(MinecraftServer server) {
        // computeIfAbsent returns the already loaded instance when there is one, so every caller
        // in the same server run shares one manager and its maps.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    // this creates a nation for the player making the command
    //nation names stay unique and the player only gets one nation at a time.
    public nationactionresult createNation(ServerPlayer player, String rawName, String rawColor) { // nation make command (rawName, color name)
        // Every nation action starts by caching the player's name if we have one for later lookups.
        rememberPlayer(player);

        // The check runs before any name work, so a player already in a nation is rejected even
        // when the name would be valid.
        if (hasNation(player.getUUID())) { // a player can't be in multiple nations
            return nationactionresult.failure(Component.literal("You are already in a nation."));
        }

        // A null name is turned into an empty string so that it fails the emptiness check below
        // instead of throwing.
        String nationName = rawName == null ? "" : rawName.trim();
        if (nationName.isEmpty()) { // names made only of spaces are rejected
            return nationactionresult.failure(Component.literal("Nation name cannot be empty."));
        }

        // The limit applies to the trimmed name, so 50 characters pass and 51 are rejected, with
        // surrounding spaces not counted.
        if (nationName.length() > 50) {
            return nationactionresult.failure(Component.literal("Nation names can be at most 50 characters."));
        }

        // The check ignores case: an existing "North" blocks a new "north".
        if (isNameTaken(nationName)) { // basic check to not have repeating nation names
            return nationactionresult.failure(Component.literal("That nation name is already taken."));
        }

        // Colour names are matched after trimming and lower-casing, so "Dark_Red" selects
        // DARK_RED.
        Optional<themecolor> color = themecolor.fromCommandName(rawColor);
        if (color.isEmpty()) {
            return nationactionresult.failure(Component.literal(
                    "Invalid nation color. Use one of: " + String.join(", ", themecolor.commandNames())
            ));
        }

        // The nation gets a random id; the creator is both leader and only member, and the banner
        // starts issued but not yet placed.
        nationdata nation = new nationdata(
                UUID.randomUUID(),
                player.getUUID(),
                nationName,
                color.get(),
                List.of(player.getUUID()), // player who runs command is leader and first member for obvious reasons
                List.of(), // new nations start with no territory
                0, // nation creation doesn't add any points
                nationbanner.unplacedIssued()
        );

        addNation(nation); // nation is held in memory, setDirty() makes sure it gets saved to disk when the level saves
        // Once the player belongs to a nation, invites from other nations can no longer be
        // accepted, so they are all dropped.
        clearPendingInvitesForPlayer(player.getUUID());
        setDirty();

        return nationactionresult.success(
                Component.literal("Nation created: ").append(Component.literal(nationName).withStyle(color.get().formatting()))
        );//only the nation name gets the nation color
    }

    public nationactionresult invitePlayer(ServerPlayer inviter, ServerPlayer target) {
        rememberPlayer(inviter);
        rememberPlayer(target);

        // The inviter's nation is found through the player index, not by name.
        Optional<nationdata> nationOptional = getNationForPlayer(inviter.getUUID()); // gets the nation the inviter's apart of
        if (nationOptional.isEmpty()) { // rejects if player is not apart of a nation
            return nationactionresult.failure(Component.literal("You must create a nation before inviting players."));
        }

        nationdata nation = nationOptional.get(); // gets the actual object in the nation list
        if (!nation.leaderId().equals(inviter.getUUID())) { // only the leader can invite
            return nationactionresult.failure(Component.literal("Only the nation leader can invite players."));
        }

        if (target.getUUID().equals(inviter.getUUID())) { // can't invite yourself
            return nationactionresult.failure(Component.literal("You cannot invite yourself."));
        }

        if (hasNation(target.getUUID())) { // can't invite someone already in a nation
            return nationactionresult.failure(Component.literal(target.getGameProfile().getName() + " is already in a nation."));
        }

        // computeIfAbsent creates the player's invite set on first use, so a player can hold
        // invites from several nations at once.
        Set<UUID> invites = pendingInvitesByPlayer.computeIfAbsent(target.getUUID(), ignored -> new HashSet<>()); // queues up pending invites in memory
        // Set.add returns false when the id is already present, which is how a repeated invite
        // from the same nation is caught without a separate lookup.
        if (!invites.add(nation.id())) { // a set can't hold the same id twice, so this catches a double invite
            return nationactionresult.failure(Component.literal(
                    target.getGameProfile().getName() + " already has an invite to " + nation.name() + "."
            ));
        }

        setDirty();// needs to be saved again during saving 
        return nationactionresult.success(Component.literal(
                "Invitation sent to " + target.getGameProfile().getName() + "." // tell the leader who gave the invite that it was done successfully
        ));
    }

    public nationactionresult renameNation(ServerPlayer player, String rawName) {
        // Only the leader may rename; the nation is found through the player index, so a player
        // with no nation fails at the first check.
        Optional<nationdata> nationOptional = getNationForPlayer(player.getUUID());
        if (nationOptional.isEmpty()) {
            return nationactionresult.failure(Component.literal("You are not in a nation."));
        }

        nationdata nation = nationOptional.get();
        if (!nation.leaderId().equals(player.getUUID())) {
            return nationactionresult.failure(Component.literal("Only the nation leader can rename the nation."));
        }

        // The name is trimmed and length-checked in the same way as in createNation.
        String nationName = rawName == null ? "" : rawName.trim();
        if (nationName.isEmpty()) {
            return nationactionresult.failure(Component.literal("Nation name cannot be empty."));
        }
        if (nationName.length() > 50) {
            return nationactionresult.failure(Component.literal("Nation names can be at most 50 characters."));
        }
        // Skipping the taken check when only the case changes lets a nation turn "north" into
        // "North" without clashing with its own name.
        if (!nation.name().equalsIgnoreCase(nationName) && isNameTaken(nationName)) {
            return nationactionresult.failure(Component.literal("That nation name is already taken."));
        }

        // withName gives a new record with the same id, so replaceNation swaps it in under the
        // same key and the indexes stay the same.
        replaceNation(nation.withName(nationName));
        setDirty();
        return nationactionresult.success(
                Component.literal("Nation renamed to ").append(Component.literal(nationName).withStyle(nation.color().formatting()))
        );
    }

    public nationactionresult changeNationColor(ServerPlayer player, String rawColor) {
        Optional<nationdata> nationOptional = getNationForPlayer(player.getUUID());
        if (nationOptional.isEmpty()) {
            return nationactionresult.failure(Component.literal("You are not in a nation."));
        }

        nationdata nation = nationOptional.get();
        if (!nation.leaderId().equals(player.getUUID())) {
            return nationactionresult.failure(Component.literal("Only the nation leader can change the nation color."));
        }

        // Unlike createNation, a bad colour here gives a short message without the list of valid
        // names.
        Optional<themecolor> colorOptional = themecolor.fromCommandName(rawColor);
        if (colorOptional.isEmpty()) {
            return nationactionresult.failure(Component.literal("Invalid nation color."));
        }

        themecolor color = colorOptional.get();
        // The success message is styled with the new colour, not the old one kept in nation.
        replaceNation(nation.withColor(color));
        setDirty();
        return nationactionresult.success(
                Component.literal("Nation color changed to ").append(Component.literal(nation.name()).withStyle(color.formatting()))
        );
    }

    /**
     * Joins by typed name instead of by id; the name lookup ignores case and trims, and the player
     * still needs a pending invite from that nation.
     */
    public nationactionresult joinNation(ServerPlayer player, String nationName) {
        rememberPlayer(player);

        if (hasNation(player.getUUID())) {
            return nationactionresult.failure(Component.literal("You are already in a nation."));
        }

        Optional<nationdata> nationOptional = getNationByName(nationName);
        if (nationOptional.isEmpty()) {
            return nationactionresult.failure(Component.literal("That nation does not exist."));
        }

        nationdata nation = nationOptional.get();
        // getOrDefault only reads, so a player without invites gets an empty set and no map entry
        // is created.
        Set<UUID> invites = pendingInvitesByPlayer.getOrDefault(player.getUUID(), Collections.emptySet());
        if (!invites.contains(nation.id())) {
            return nationactionresult.failure(Component.literal("You do not have an invite to join " + nation.name() + "."));
        }

        // withMember adds the player to the member list, and replaceNation then points the player
        // index at this nation.
        replaceNation(nation.withMember(player.getUUID()));
        // All remaining invites for the player are dropped once they have joined.
        clearPendingInvitesForPlayer(player.getUUID());
        setDirty();
        return nationactionresult.success(
                Component.literal("You joined ").append(Component.literal(nation.name()).withStyle(nation.color().formatting()))
        );
    }

    /**
     * Joins by nation id, so it still works after a rename, and it reports a nation deleted since
     * the invite was sent.
     */
    public nationactionresult acceptInvite(ServerPlayer player, UUID nationId) {
        rememberPlayer(player);

        if (hasNation(player.getUUID())) {
            return nationactionresult.failure(Component.literal("You are already in a nation."));
        }

        nationdata nation = nationsById.get(nationId);
        if (nation == null) {
            return nationactionresult.failure(Component.literal("That nation no longer exists."));
        }

        Set<UUID> invites = pendingInvitesByPlayer.getOrDefault(player.getUUID(), Collections.emptySet());
        if (!invites.contains(nation.id())) {
            return nationactionresult.failure(Component.literal("You do not have an invite to join " + nation.name() + "."));
        }

        replaceNation(nation.withMember(player.getUUID()));
        // Only this nation's invite is removed here; invites from other nations stay queued for
        // the player, unlike joinNation, which clears them all.
        removeInvite(player.getUUID(), nation.id());
        setDirty();
        return nationactionresult.success(
                Component.literal("You joined ").append(Component.literal(nation.name()).withStyle(nation.color().formatting()))
        );
    }

    /**
     * Removes one invite; setDirty is called even when the player had no such invite.
     */
    public void declineInvite(UUID playerId, UUID nationId) {
        removeInvite(playerId, nationId);
        setDirty();
    }

    public nationactionresult leaveNation(ServerPlayer player) {
        rememberPlayer(player);

        Optional<nationdata> nationOptional = getNationForPlayer(player.getUUID());
        if (nationOptional.isEmpty()) {
            return nationactionresult.failure(Component.literal("You are not in a nation."));
        }

        nationdata nation = nationOptional.get();
        // A nation with a single member is deleted outright instead of being left with an empty
        // member list; removeNation also drops its wars and draw requests.
        if (nation.memberIds().size() == 1) {
            removeNation(nation.id());
            // Invites from the dissolved nation are removed from every player.
            clearPendingInvitesForNation(nation.id());
            setDirty();
            return nationactionresult.success(
                    Component.literal("You left " + nation.name() + ". The nation was dissolved because no members remained.")
            );
        }

        // When the leaving player was the leader, withoutMember passes leadership to the first
        // remaining member in the list.
        nationdata updatedNation = nation.withoutMember(player.getUUID());
        replaceNation(updatedNation);
        setDirty();

        Component message = Component.literal("You left ").append(Component.literal(nation.name()).withStyle(nation.color().formatting()));
        // Comparing the old and new leader ids tells whether leadership moved, which only happens
        // when the leader left.
        if (!updatedNation.leaderId().equals(nation.leaderId())) {
            message = message.copy().append(Component.literal(". Leadership was transferred to another member."));
        }
        return nationactionresult.success(message);
    }

    public nationactionresult adminDeleteNation(String rawNationName) {
        // The name lookup ignores case and trims, so admins can type the name in any case.
        Optional<nationdata> nationOptional = getNationByName(rawNationName);
        if (nationOptional.isEmpty()) {
            return nationactionresult.failure(Component.literal("That nation does not exist."));
        }

        nationdata nation = nationOptional.get();
        // removeNation clears the indexes, wars and draw requests for this nation, and the next
        // line clears the invites it had sent.
        removeNation(nation.id());
        clearPendingInvitesForNation(nation.id());
        setDirty();
        return nationactionresult.success(
                Component.literal("Deleted nation " + nation.name() + ".")
        );
    }

    /**
     * Adds the player directly without needing an invite; it still refuses players already in a
     * nation and clears the target's invites afterwards.
     */
    public nationactionresult adminAddPlayerToNation(ServerPlayer target, String rawNationName) {
        rememberPlayer(target);

        if (hasNation(target.getUUID())) {
            return nationactionresult.failure(Component.literal(target.getGameProfile().getName() + " is already in a nation."));
        }

        Optional<nationdata> nationOptional = getNationByName(rawNationName);
        if (nationOptional.isEmpty()) {
            return nationactionresult.failure(Component.literal("That nation does not exist."));
        }

        nationdata nation = nationOptional.get();
        replaceNation(nation.withMember(target.getUUID()));
        clearPendingInvitesForPlayer(target.getUUID());
        setDirty();
        return nationactionresult.success(
                Component.literal("Added " + target.getGameProfile().getName() + " to ")
                        .append(Component.literal(nation.name()).withStyle(nation.color().formatting()))
        );
    }

    /**
     * Follows the same path as leaveNation: a last member dissolves the nation, and removing the
     * leader passes leadership on.
     */
    public nationactionresult adminRemovePlayerFromNation(ServerPlayer target) {
        rememberPlayer(target);

        Optional<nationdata> nationOptional = getNationForPlayer(target.getUUID());
        if (nationOptional.isEmpty()) {
            return nationactionresult.failure(Component.literal(target.getGameProfile().getName() + " is not in a nation."));
        }

        nationdata nation = nationOptional.get();
        if (nation.memberIds().size() == 1) {
            removeNation(nation.id());
            clearPendingInvitesForNation(nation.id());
            setDirty();
            return nationactionresult.success(
                    Component.literal("Removed " + target.getGameProfile().getName() + " from " + nation.name() + ". The nation was dissolved because no members remained.")
            );
        }

        nationdata updatedNation = nation.withoutMember(target.getUUID());
        replaceNation(updatedNation);
        setDirty();

        Component message = Component.literal("Removed " + target.getGameProfile().getName() + " from ")
                .append(Component.literal(nation.name()).withStyle(nation.color().formatting()));
        if (!updatedNation.leaderId().equals(nation.leaderId())) {
            message = message.copy().append(Component.literal(". Leadership was transferred to another member."));
        }
        return nationactionresult.success(message);
    }

    /**
     * The target can only lead the nation they already belong to, because the nation is found from
     * the target's own membership.
     */
    public nationactionresult adminSetLeader(ServerPlayer target) {
        rememberPlayer(target);

        Optional<nationdata> nationOptional = getNationForPlayer(target.getUUID());
        if (nationOptional.isEmpty()) {
            return nationactionresult.failure(Component.literal(target.getGameProfile().getName() + " is not in a nation."));
        }

        nationdata nation = nationOptional.get();
        if (nation.leaderId().equals(target.getUUID())) {
            return nationactionresult.failure(
                    Component.literal(target.getGameProfile().getName() + " is already the leader of " + nation.name() + ".")
            );
        }

        // withLeader keeps the member list unchanged, so the old leader stays as an ordinary
        // member.
        replaceNation(nation.withLeader(target.getUUID()));
        setDirty();
        return nationactionresult.success(
                Component.literal(target.getGameProfile().getName() + " is now the leader of ")
                        .append(Component.literal(nation.name()).withStyle(nation.color().formatting()))
        );
    }

    public nationactionresult adminAdjustNationPoints(String rawNationName, int pointsDelta) {
        Optional<nationdata> nationOptional = getNationByName(rawNationName);
        if (nationOptional.isEmpty()) {
            return nationactionresult.failure(Component.literal("That nation does not exist."));
        }

        nationdata nation = nationOptional.get();
        int previousPoints = nation.points();
        // Points are clamped at zero: with 3 points and a delta of -10 the new total is 0, so the
        // real change is -3 and the message says "Removed 3".
        int updatedPoints = Math.max(0, previousPoints + pointsDelta);
        int actualDelta = updatedPoints - previousPoints;
        // When clamping leaves the total unchanged, for example removing points from a nation at
        // 0, nothing is written and a success message reports the unchanged total.
        if (actualDelta == 0) {
            return nationactionresult.success(
                    Component.literal(nation.name() + " remains at " + updatedPoints + " points.")
            );
        }

        replaceNation(nation.withPointsSet(updatedPoints));
        setDirty();
        String action = actualDelta > 0 ? "Added " + actualDelta : "Removed " + Math.abs(actualDelta);
        return nationactionresult.success(
                Component.literal(action + " points for ")
                        .append(Component.literal(nation.name()).withStyle(nation.color().formatting()))
                        .append(Component.literal(". New total: " + updatedPoints + "."))
        );
    }

    public nationactionresult declareWar(ServerPlayer player, String targetNationName) {
        Optional<nationdata> declaringNationOptional = getNationForPlayer(player.getUUID());
        if (declaringNationOptional.isEmpty()) {
            return nationactionresult.failure(Component.literal("You must be in a nation to declare war."));
        }

        Optional<nationdata> targetNationOptional = getNationByName(targetNationName);
        if (targetNationOptional.isEmpty()) {
            return nationactionresult.failure(Component.literal("That nation does not exist."));
        }

        nationdata declaringNation = declaringNationOptional.get();
        nationdata targetNation = targetNationOptional.get();
        if (declaringNation.id().equals(targetNation.id())) {
            return nationactionresult.failure(Component.literal("You cannot declare war on your own nation."));
        }

        // between() orders the two ids, so a war declared by A on B and one declared by B on A
        // give the same record, and the set rejects the second.
        nationwar war = nationwar.between(declaringNation.id(), targetNation.id());
        if (!activeWars.add(war)) {
            return nationactionresult.failure(
                    Component.literal(declaringNation.name() + " is already at war with " + targetNation.name() + ".")
            );
        }

        setDirty();
        return nationactionresult.success(
                Component.literal("War declared: ")
                        .append(Component.literal(declaringNation.name()).withStyle(declaringNation.color().formatting()))
                        .append(Component.literal(" vs "))
                        .append(Component.literal(targetNation.name()).withStyle(targetNation.color().formatting()))
        );
    }

    public nationactionresult concedeWar(ServerPlayer player, String targetNationName) {
        Optional<nationdata> concedingNationOptional = getNationForPlayer(player.getUUID());
        if (concedingNationOptional.isEmpty()) {
            return nationactionresult.failure(Component.literal("You must be in a nation to concede a war."));
        }

        Optional<nationdata> targetNationOptional = getNationByName(targetNationName);
        if (targetNationOptional.isEmpty()) {
            return nationactionresult.failure(Component.literal("That nation does not exist."));
        }

        nationdata concedingNation = concedingNationOptional.get();
        nationdata targetNation = targetNationOptional.get();
        if (concedingNation.id().equals(targetNation.id())) {
            return nationactionresult.failure(Component.literal("You cannot concede to your own nation."));
        }

        // A concession needs an active war between the two nations, checked in either direction.
        if (!areNationsAtWar(concedingNation.id(), targetNation.id())) {
            return nationactionresult.failure(
                    Component.literal("Your nation is not at war with " + targetNation.name() + ".")
            );
        }

        // The nation conceded to gains 5 points; endWar then removes the war and any draw requests
        // between the pair, and both steps mark the data dirty.
        addPoints(targetNation.id(), 5);
        endWar(concedingNation.id(), targetNation.id());
        return nationactionresult.success(
                Component.literal(concedingNation.name())
                        .append(Component.literal(" conceded to "))
                        .append(Component.literal(targetNation.name()).withStyle(targetNation.color().formatting()))
                        .append(Component.literal("."))
        );
    }

    public nationactionresult requestDraw(ServerPlayer player, String targetNationName) {
        Optional<nationdata> requestingNationOptional = getNationForPlayer(player.getUUID());
        if (requestingNationOptional.isEmpty()) {
            return nationactionresult.failure(Component.literal("You must be in a nation to request a draw."));
        }

        Optional<nationdata> targetNationOptional = getNationByName(targetNationName);
        if (targetNationOptional.isEmpty()) {
            return nationactionresult.failure(Component.literal("That nation does not exist."));
        }

        nationdata requestingNation = requestingNationOptional.get();
        nationdata targetNation = targetNationOptional.get();
        if (requestingNation.id().equals(targetNation.id())) {
            return nationactionresult.failure(Component.literal("You cannot draw with your own nation."));
        }

        if (!areNationsAtWar(requestingNation.id(), targetNation.id())) {
            return nationactionresult.failure(
                    Component.literal("Your nation is not at war with " + targetNation.name() + ".")
            );
        }

        // Checks for a request going the other way first: if B already asked A for a draw, A
        // asking B completes the agreement.
        wardrawrequest reciprocalRequest = new wardrawrequest(targetNation.id(), requestingNation.id());
        // remove returns true only when that opposite request existed, and it deletes it; endWar
        // then ends the war and marks the data dirty.
        if (pendingDrawRequests.remove(reciprocalRequest)) {
            endWar(requestingNation.id(), targetNation.id());
            return nationactionresult.success(
                    Component.literal("Draw agreed: ")
                            .append(Component.literal(requestingNation.name()).withStyle(requestingNation.color().formatting()))
                            .append(Component.literal(" and "))
                            .append(Component.literal(targetNation.name()).withStyle(targetNation.color().formatting()))
                            .append(Component.literal(" ended the war with no territory changes."))
            );
        }

        // Without an opposite request, this nation's own request is stored and waits for the other
        // side.
        wardrawrequest request = new wardrawrequest(requestingNation.id(), targetNation.id());
        // A second request in the same direction finds the entry already in the set and fails.
        if (!pendingDrawRequests.add(request)) {
            return nationactionresult.failure(
                    Component.literal("Your nation already sent a draw request to " + targetNation.name() + ".")
            );
        }

        setDirty();
        return nationactionresult.success(
                Component.literal("Draw request sent to ")
                        .append(Component.literal(targetNation.name()).withStyle(targetNation.color().formatting()))
                        .append(Component.literal(". They must agree for the war to end in a draw."))
        );
    }

    /**
     * Records where the nation's banner was placed; destroyed banners must be reissued first, and
     * a nation can have only one placed banner at a time.
     */
    public nationactionresult markBannerPlaced(UUID nationId, bannerlocation location) {
        Optional<nationdata> nationOptional = getNationById(nationId);
        if (nationOptional.isEmpty()) {
            return nationactionresult.failure(Component.literal("That nation does not exist."));
        }

        nationdata nation = nationOptional.get();
        if (nation.banner().destroyed()) {
            return nationactionresult.failure(Component.literal("This nation banner was destroyed. Request a replacement before placing it again."));
        }

        if (nation.banner().location().isPresent()) {
            return nationactionresult.failure(Component.literal("This nation already has a placed banner."));
        }

        // placedAt keeps the banner issued and not destroyed and stores the location.
        replaceNation(nation.withBanner(nation.banner().placedAt(location)));
        setDirty();
        return nationactionresult.success(
                Component.literal("Nation banner placed for " + nation.name() + ".")
        );
    }

    public nationactionresult requestBannerReplacement(ServerPlayer player) {
        Optional<nationdata> nationOptional = getNationForPlayer(player.getUUID());
        if (nationOptional.isEmpty()) {
            return nationactionresult.failure(Component.literal("You must be in a nation to request a banner."));
        }

        // The stored banner is first checked against the world, so a banner broken while no event
        // recorded it is marked destroyed before the checks below.
        refreshActiveBannerState(player.level().getServer(), nationOptional.get().id());
        // The nation is read again because the refresh may have swapped in a new record; the older
        // record is only a fallback.
        nationdata nation = getNationById(nationOptional.get().id()).orElse(nationOptional.get());
        if (nation.banner().location().isPresent() && !nation.banner().destroyed()) {
            return nationactionresult.failure(Component.literal("Your nation already has an active banner placed."));
        }

        // A banner that is issued but not placed is also refused here, so a replacement is given
        // only for a destroyed banner.
        if (!nation.banner().destroyed()) {
            return nationactionresult.failure(Component.literal("You can only request a new banner after the current one has been destroyed."));
        }

        // reissued() clears the destroyed flag and the location, giving the state a new nation
        // starts with.
        replaceNation(nation.withBanner(nation.banner().reissued()));
        setDirty();
        return nationactionresult.success(
                Component.literal("A new banner for " + nation.name() + " has been issued.")
        );
    }

    public territoryclaimresult claimChunkForPlayer(ServerPlayer player, territoryclaim territory) {
        Optional<nationdata> nationOptional = getNationForPlayer(player.getUUID());
        if (nationOptional.isEmpty()) {
            return territoryclaimresult.noNation(Component.literal("You must create a nation before claiming territory."));
        }

        if (!isClaimDimension(territory.dimensionId())) {
            return territoryclaimresult.blocked(Component.literal("Territory can only be claimed in the overworld."));
        }

        nationdata nation = nationOptional.get();
        // The chunk is checked against every nation through the territory index instead of by
        // scanning the nations.
        UUID ownerNationId = territoryLookup.get(territory);
        if (ownerNationId != null) {
            if (ownerNationId.equals(nation.id())) {
                return territoryclaimresult.alreadyOwned(Component.literal("That chunk is already owned by your nation."));
            }

            nationdata ownerNation = nationsById.get(ownerNationId);
            // If the index points at an id with no nation, a generic name is shown instead of
            // failing.
            String ownerName = ownerNation == null ? "another nation" : ownerNation.name();
            return territoryclaimresult.blocked(Component.literal("That chunk is already owned by " + ownerName + "."));
        }

        // withTerritory adds the chunk, and replaceNation records it in the territory index under
        // this nation.
        replaceNation(nation.withTerritory(territory));
        setDirty();
        return territoryclaimresult.claimed(Component.literal("Chunk claimed for " + nation.name() + "."));
    }

    // Unclaim flow mirrors claiming.
    public territoryremovalresult unclaimChunkForPlayer(ServerPlayer player, territoryclaim territory) {
        Optional<nationdata> nationOptional = getNationForPlayer(player.getUUID());
        if (nationOptional.isEmpty()) {
            return territoryremovalresult.noNation(Component.literal("You must create a nation before removing territory."));
        }

        nationdata nation = nationOptional.get();
        // Only the owning nation can remove a claim; a chunk owned by anyone else is reported and
        // left unchanged.
        UUID ownerNationId = territoryLookup.get(territory);
        if (ownerNationId == null) {
            return territoryremovalresult.notOwned(Component.literal("That chunk is not claimed by any nation."));
        }

        if (!ownerNationId.equals(nation.id())) {
            nationdata ownerNation = nationsById.get(ownerNationId);
            String ownerName = ownerNation == null ? "another nation" : ownerNation.name();
            return territoryremovalresult.blocked(Component.literal("That chunk is owned by " + ownerName + ", not your nation."));
        }

        replaceNation(nation.withoutTerritory(territory));
        setDirty();
        return territoryremovalresult.removed(Component.literal("Chunk removed from " + nation.name() + "."));
    }

    // Claimer captures only run through this function
    public claimerclaimresult claimChunkWithClaimer(UUID claimingNationId, UUID targetNationId, territoryclaim territory) {
        // Works on nation ids instead of players, so the caller decides which nation is claiming
        // and which one is the target.
        nationdata claimingNation = nationsById.get(claimingNationId);
        if (claimingNation == null) {
            return claimerclaimresult.noNation();
        }

        if (!isClaimDimension(territory.dimensionId())) {
            return claimerclaimresult.blocked("the overworld");
        }

        nationdata targetNation = nationsById.get(targetNationId);
        // Capturing needs a target nation that exists and is at war with the claiming nation;
        // otherwise the result names the target, or "that nation" when it no longer exists.
        if (targetNation == null || !areNationsAtWar(claimingNationId, targetNationId)) {
            return claimerclaimresult.blocked(targetNation == null ? "that nation" : targetNation.name());
        }

        // An unclaimed chunk is not a capture target, so it is reported as having no target rather
        // than being claimed.
        UUID ownerNationId = territoryLookup.get(territory);
        if (ownerNationId == null) {
            return claimerclaimresult.noTarget();
        }

        if (ownerNationId.equals(claimingNationId)) {
            return claimerclaimresult.alreadyOwned();
        }

        // A chunk owned by a third nation is refused, and that owner's name is passed back when it
        // can be found.
        if (!ownerNationId.equals(targetNationId)) {
            nationdata ownerNation = nationsById.get(ownerNationId);
            return claimerclaimresult.noTarget(ownerNation == null ? Optional.empty() : Optional.of(ownerNation.name()));
        }

        // The chunk is removed from the target first, which clears its territory index entry.
        replaceNation(targetNation.withoutTerritory(territory));
        // Reads the claiming nation again from the map so that the next update builds on the
        // record now stored.
        nationdata refreshedClaimingNation = nationsById.get(claimingNationId);
        if (refreshedClaimingNation == null) {
            return claimerclaimresult.noNation();
        }

        // The captor gets the chunk and 2 points in one record swap; for example a nation at 10
        // points ends at 12.
        replaceNation(refreshedClaimingNation.withTerritory(territory).withPointsAdded(2));
        setDirty();
        return claimerclaimresult.captured(targetNation.name());
    }

    // Awards points to the winner when a nation defeats another in war.
    // We only award points if the two nations are actually at war.
    public boolean awardWarWin(UUID winnerNationId, UUID losingNationId) {
        // A win counts only for nations currently at war, so a second call for the same pair
        // returns false and gives no more points.
        if (!areNationsAtWar(winnerNationId, losingNationId)) {
            return false;
        }

        // The winner gains 5 points before the war is removed.
        addPoints(winnerNationId, 5);
        endWar(winnerNationId, losingNationId);
        return true;
    }

    // Ends a war between two nations and clears any draw requests between them.
    public boolean endWar(UUID firstNationId, UUID secondNationId) {
        // The pair is put in order again with between(), so the two ids can be passed in either
        // order.
        boolean removed = activeWars.remove(nationwar.between(firstNationId, secondNationId));
        boolean clearedDrawRequests = clearDrawRequestsBetween(firstNationId, secondNationId);
        // Clearing only leftover draw requests still counts as a change to save.
        if (removed || clearedDrawRequests) {
            setDirty();
        }
        // The return value reports only whether a war existed, not whether any draw requests were
        // cleared.
        return removed;
    }

    // Fast lookup of whether a player belongs to any nation.
    public boolean hasNation(UUID playerId) {
        return playerNationLookup.containsKey(playerId);
    }

    // Nation data is stored by id, so we first resolve the player's nation id.
    public Optional<nationdata> getNationForPlayer(UUID playerId) {
        // A player with no nation returns empty; ofNullable also covers an index entry whose
        // nation is missing.
        UUID nationId = playerNationLookup.get(playerId);
        if (nationId == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(nationsById.get(nationId));
    }

    public Optional<nationdata> getNationAt(territoryclaim territory) {
        // Only claims in the claim dimension are looked up; any other dimension counts as
        // unclaimed.
        if (!isClaimDimension(territory.dimensionId())) {
            return Optional.empty();
        }

        UUID nationId = territoryLookup.get(territory);
        if (nationId == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(nationsById.get(nationId));
    }

    // Name lookups stay case-insensitive so players can type names naturally.
    public Optional<nationdata> getNationByName(String rawNationName) {
        // The typed name is trimmed and matched ignoring case; findFirst returns the first match
        // in the map's iteration order.
        String nationName = rawNationName == null ? "" : rawNationName.trim();
        return nationsById.values().stream()
                .filter(nation -> nation.name().equalsIgnoreCase(nationName))
                .findFirst();
    }

    public Optional<nationdata> getNationById(UUID nationId) {
        return Optional.ofNullable(nationsById.get(nationId));
    }

    public Collection<nationdata> getAllNations() {
        // Returns a read-only view over the live map, so it shows later changes and cannot be used
        // to edit nations.
        return Collections.unmodifiableCollection(nationsById.values());
    }

    // Nation names sorted case-insensitively.
    public List<String> getNationNames() {
        return nationsById.values().stream()
                .map(nationdata::name)
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
    }

    /**
     * Orders nations by points, highest first, and by name ignoring case when points are equal;
     * for example A(5), b(5) and C(9) come out as C, A, b.
     */
    public List<nationdata> getScoreboardNations() {
        return nationsById.values().stream()
                .sorted((first, second) -> {
                    int pointsComparison = Integer.compare(second.points(), first.points());
                    if (pointsComparison != 0) {
                        return pointsComparison;
                    }
                    return String.CASE_INSENSITIVE_ORDER.compare(first.name(), second.name());
                })
                .toList();
    }

    public String getPlayerDisplayName(MinecraftServer server, UUID playerId) {
        // Online players are looked up first, and their current name is cached again so later
        // offline lookups can use it.
        ServerPlayer onlinePlayer = server.getPlayerList().getPlayer(playerId);
        if (onlinePlayer != null) {
            rememberPlayer(onlinePlayer);
            return onlinePlayer.getGameProfile().getName();
        }

        // Blank cached names are skipped and the lookup moves on.
        String knownPlayerName = knownPlayerNames.get(playerId);
        if (knownPlayerName != null && !knownPlayerName.isBlank()) {
            return knownPlayerName;
        }

        // The server's profile cache is the last source; a name found there is stored and marked
        // dirty, and with no name at all the text "Unknown Player" is returned.
        return server.getProfileCache().get(playerId)
                .map(profile -> profile.getName())
                .filter(name -> name != null && !name.isBlank())
                .map(name -> {
                    rememberPlayerName(playerId, name, true);
                    return name;
                })
                .orElse("Unknown Player");
    }

    /**
     * Public way for event code to refresh a player's cached name without any other effect.
     */
    public void syncPlayerName(ServerPlayer player) {
        rememberPlayer(player);
    }

    public boolean isPlayerInTopNation(UUID playerId) {
        Optional<nationdata> playerNationOptional = getNationForPlayer(playerId);
        // Players without a nation, or a server with no nations, never count as top.
        if (playerNationOptional.isEmpty() || nationsById.isEmpty()) {
            return false;
        }

        // The highest points across all nations; ties are allowed, so several nations can be top
        // at once.
        int highestPoints = nationsById.values().stream()
                .mapToInt(nationdata::points)
                .max()
                .orElse(Integer.MIN_VALUE);

        // When the best score is zero or below, nobody counts as top, so the bonus starts only
        // once some nation has points.
        if (highestPoints <= 0) {
            return false;
        }

        // Example: with nations at 7, 7 and 3 points, members of both 7-point nations are top.
        return playerNationOptional.get().points() == highestPoints;
    }

    public void applyTopNationStrength(ServerPlayer player) {
        // Runs only on game ticks divisible by 20, about once per second; the 60-tick effects last
        // three seconds, so they are renewed before they run out.
        if (player.level().getGameTime() % 20L != 0L) {
            return;
        }

        if (!isPlayerInTopNation(player.getUUID())) {
            return;
        }

        MobEffectInstance currentStrength = player.getEffect(MobEffects.DAMAGE_BOOST);
        if (currentStrength == null || currentStrength.getAmplifier() <= 0) {
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 60, 0, true, false, true));
        }

        MobEffectInstance currentHaste = player.getEffect(MobEffects.DIG_SPEED);
        // Haste at level 1 is re-added to refresh its time, but a stronger Haste from elsewhere is
        // left alone.
        if (currentHaste == null || currentHaste.getAmplifier() <= 1) {
            // Amplifier 1 shows as Haste II in game.
            player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 60, 1, true, false, true));
        }
    }

    public boolean canPlayerBreak(ServerPlayer player, territoryclaim territory) {
        // getNationAt already returns empty outside the claim dimension, so blocks in other
        // dimensions are never blocked.
        Optional<nationdata> territoryNationOptional = getNationAt(territory);
        // if the chunk isn't claimed nothing is blocked
        if (territoryNationOptional.isEmpty()) {
            return true;
        }

        nationdata territoryNation = territoryNationOptional.get();
        Optional<nationdata> playerNationOptional = getNationForPlayer(player.getUUID());
        // Players without a nation cannot break blocks in any claimed chunk.
        if (playerNationOptional.isEmpty()) {
            return false;
        }

        nationdata playerNation = playerNationOptional.get();
        // players can always break blocks inside their own nation territory
        if (playerNation.id().equals(territoryNation.id())) {
            return true;
        }

        // cross-nation breaks are only allowed while those nations are at war
        return areNationsAtWar(playerNation.id(), territoryNation.id());
    }

    public boolean areNationsAtWar(UUID firstNationId, UUID secondNationId) {
        // A nation is never at war with itself, even though between() would build a valid pair for
        // the same id.
        if (firstNationId.equals(secondNationId)) {
            return false;
        }
        // The set holds only ordered pairs, so the lookup must be built with between() to find a
        // war declared from either side.
        return activeWars.contains(nationwar.between(firstNationId, secondNationId));
    }

    public List<String> getWarOpponentNames(UUID playerId) {
        Optional<nationdata> playerNationOptional = getNationForPlayer(playerId);
        if (playerNationOptional.isEmpty()) {
            return List.of();
        }

        UUID nationId = playerNationOptional.get().id();
        // Each war involving the nation gives its other side; wars whose opposing nation no longer
        // exists are skipped, and names are sorted ignoring case.
        return activeWars.stream()
                .filter(war -> war.involves(nationId))
                .map(war -> war.otherNationId(nationId))
                .map(nationsById::get)
                .filter(Objects::nonNull)
                .map(nationdata::name)
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
    }

    public List<String> getInvitedNationNames(UUID playerId) {
        // Invite ids whose nation has since been deleted are skipped, so only existing nations are
        // listed.
        Set<UUID> inviteIds = pendingInvitesByPlayer.getOrDefault(playerId, Collections.emptySet());
        return inviteIds.stream()
                .map(nationsById::get)
                .filter(Objects::nonNull)
                .map(nationdata::name)
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
    }

    public static boolean isClaimDimension(String dimensionId) {
        // CLAIM_DIMENSION_ID goes first, so a null dimension id returns false instead of throwing.
        return CLAIM_DIMENSION_ID.equals(dimensionId);
    }

    /**
     * Checks the world to see whether a placed banner still stands, and marks it destroyed when
     * the block at its position is no longer a banner.
     */
    public void refreshActiveBannerState(MinecraftServer server, UUID nationId) {
        Optional<nationdata> nationOptional = getNationById(nationId);
        if (nationOptional.isEmpty()) {
            return;
        }

        nationdata nation = nationOptional.get();
        // Only a placed banner that is not yet destroyed is checked.
        if (nation.banner().destroyed() || nation.banner().location().isEmpty()) {
            return;
        }

        bannerlocation location = nation.banner().location().get();
        // The saved dimension text is turned back into a level key; a dimension that the server
        // does not have returns null below, and the check is skipped.
        ResourceKey<Level> levelKey = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(location.dimensionId()));

        ServerLevel level = server.getLevel(levelKey);
        if (level == null) {
            return;
        }

        BlockPos blockPos = location.toBlockPos();
        // Unloaded positions are skipped so that no chunk is loaded and a banner in an unloaded
        // area is not wrongly marked as destroyed.
        if (!level.isLoaded(blockPos)) {
            return;
        }

        // Any block that extends AbstractBannerBlock counts as the banner still standing, whatever
        // its colour or pattern.
        if (level.getBlockState(blockPos).getBlock() instanceof AbstractBannerBlock) {
            return;
        }

        // The position is matched against all nations' banner locations rather than only this
        // nation's.
        markBannerDestroyedAt(location);
    }

    public void refreshAllBannerStates(MinecraftServer server) {
        // Loops over a copy of the nation list, because each check can swap records in nationsById
        // during the loop.
        for (nationdata nation : List.copyOf(nationsById.values())) {
            refreshActiveBannerState(server, nation.id());
        }
    }

    public Optional<nationdata> markBannerDestroyedAt(bannerlocation location) {
        for (nationdata nation : List.copyOf(nationsById.values())) {
            // Nations with no banner, or a banner at another position, are skipped; location
            // equality compares the dimension text and all three block coordinates.
            if (nation.banner().location().filter(location::equals).isEmpty()) {
                continue;
            }

            if (nation.banner().destroyed()) {
                continue;
            }

            // markDestroyed also clears the location, so a destroyed banner no longer matches any
            // position.
            replaceNation(nation.withBanner(nation.banner().markDestroyed()));
            setDirty();
            // Stops at the first match; the nation returned is the record from before the banner
            // was marked destroyed.
            return Optional.of(nation);
        }

        return Optional.empty();
    }

    /**
     * Callers pass names that are already trimmed; the check ignores case against every stored
     * name.
     */
    private boolean isNameTaken(String nationName) {
        return nationsById.values().stream().anyMatch(nation -> nation.name().equalsIgnoreCase(nationName));
    }

    // Adding a nation updates every lookup map so the in-memory state stays consistent.
    private void addNation(nationdata nation) {
        // put overwrites any earlier record for the same id, but the old index entries are not
        // removed here; replaceNation does that first.
        nationsById.put(nation.id(), nation);
        for (UUID memberId : nation.memberIds()) {
            // Each member's entry is pointed at this nation, overwriting any index entry another
            // nation held for them.
            playerNationLookup.put(memberId, nation.id());
        }
        for (territoryclaim territory : nation.territories()) {
            territoryLookup.put(territory, nation.id());
        }
    }

    // Since records are immutable, changes create a new nation object and this swaps it in safely.
    private void replaceNation(nationdata updatedNation) {
        // When the id is new, nothing is removed and this works like addNation.
        nationdata previousNation = nationsById.get(updatedNation.id());
        if (previousNation != null) {
            for (UUID memberId : previousNation.memberIds()) {
                // The two-argument remove deletes an entry only while it still points at this
                // nation, so an entry that another nation has taken over is left alone.
                playerNationLookup.remove(memberId, previousNation.id());
            }
            for (territoryclaim territory : previousNation.territories()) {
                territoryLookup.remove(territory, previousNation.id());
            }
        }
        // Adding the new record after removing the old entries makes dropped members and chunks
        // disappear from the indexes while kept ones are put back.
        addNation(updatedNation);
    }

    private void removeNation(UUID nationId) {
        // Removing an unknown id does nothing.
        nationdata nation = nationsById.remove(nationId);
        if (nation == null) {
            return;
        }

        for (UUID memberId : nation.memberIds()) {
            playerNationLookup.remove(memberId, nation.id());
        }
        for (territoryclaim territory : nation.territories()) {
            territoryLookup.remove(territory, nation.id());
        }
        // Wars and draw requests that involve the removed nation are dropped, so none of them
        // refer to a missing nation.
        activeWars.removeIf(war -> war.involves(nationId));
        pendingDrawRequests.removeIf(request -> request.involves(nationId));
    }

    private void rememberPlayer(ServerPlayer player) {
        // The profile name is stored with dirty-marking on, so a changed name is saved.
        rememberPlayerName(player.getUUID(), player.getGameProfile().getName(), true);
    }

    private void rememberPlayerName(UUID playerId, String playerName, boolean markDirty) {
        if (playerName == null) {
            return;
        }

        // Names are trimmed before caching; null or blank names are ignored and never overwrite a
        // stored name.
        String trimmedName = playerName.trim();
        if (trimmedName.isEmpty()) {
            return;
        }

        // put returns the earlier name, and the data is marked dirty only when the name actually
        // changed, so repeated syncs of the same name do not cause saves.
        String previousName = knownPlayerNames.put(playerId, trimmedName);
        if (markDirty && !trimmedName.equals(previousName)) {
            setDirty();
        }
    }

    private void removeInvite(UUID playerId, UUID nationId) {
        Set<UUID> invites = pendingInvitesByPlayer.get(playerId);
        // A player with no invite set needs no work.
        if (invites == null) {
            return;
        }

        invites.remove(nationId);
        // Empty invite sets are removed so the map keeps only players who still have invites.
        if (invites.isEmpty()) {
            pendingInvitesByPlayer.remove(playerId);
        }
    }

    private void clearPendingInvitesForPlayer(UUID playerId) {
        // Removes the player's whole invite set at once.
        pendingInvitesByPlayer.remove(playerId);
    }

    private void clearPendingInvitesForNation(UUID nationId) {
        List<UUID> emptyPlayers = new ArrayList<>();
        // Removes the nation from each player's invite set and notes the players left with none.
        for (Map.Entry<UUID, Set<UUID>> entry : pendingInvitesByPlayer.entrySet()) {
            entry.getValue().remove(nationId);
            if (entry.getValue().isEmpty()) {
                emptyPlayers.add(entry.getKey());
            }
        }

        // Emptied entries are removed after the loop, because removing from the map while
        // iterating its entry set would throw.
        for (UUID playerId : emptyPlayers) {
            pendingInvitesByPlayer.remove(playerId);
        }
    }

    // Removes any draw proposal that matches this pair of nations in either direction.
    private boolean clearDrawRequestsBetween(UUID firstNationId, UUID secondNationId) {
        // Both directions are checked, so requests from either side of the war are cleared.
        return pendingDrawRequests.removeIf(
                request -> request.matches(firstNationId, secondNationId)
                        || request.matches(secondNationId, firstNationId)
        );
    }

    private void addPoints(UUID nationId, int pointsToAdd) {
        // Adding zero exits early and avoids a needless swap and save.
        if (pointsToAdd == 0) {
            return;
        }

        // Unknown nation ids are ignored without error.
        nationdata nation = nationsById.get(nationId);
        if (nation == null) {
            return;
        }

        replaceNation(nation.withPointsAdded(pointsToAdd));
        setDirty();
    }

    /**
     * Plain success or failure plus the chat message that callers show to the player.
     */
    public record nationactionresult(boolean success, Component message) {
        public static nationactionresult success(Component message) {
            return new nationactionresult(true, message);
        }

        public static nationactionresult failure(Component message) {
            return new nationactionresult(false, message);
        }
    }// result for what happened after use of a command

    // Territory results are richer than boolean success so commands can show the right feedback.
    public record territoryclaimresult(territoryclaimstatus status, Component message) {
        public static territoryclaimresult claimed(Component message) {
            return new territoryclaimresult(territoryclaimstatus.CLAIMED, message);
        }

        public static territoryclaimresult alreadyOwned(Component message) {
            return new territoryclaimresult(territoryclaimstatus.ALREADY_OWNED, message);
        }

        public static territoryclaimresult blocked(Component message) {
            return new territoryclaimresult(territoryclaimstatus.BLOCKED, message);
        }

        public static territoryclaimresult noNation(Component message) {
            return new territoryclaimresult(territoryclaimstatus.NO_NATION, message);
        }
    }

    public record territoryremovalresult(territoryremovalstatus status, Component message) {
        public static territoryremovalresult removed(Component message) {
            return new territoryremovalresult(territoryremovalstatus.REMOVED, message);
        }

        public static territoryremovalresult notOwned(Component message) {
            return new territoryremovalresult(territoryremovalstatus.NOT_OWNED, message);
        }

        public static territoryremovalresult blocked(Component message) {
            return new territoryremovalresult(territoryremovalstatus.BLOCKED, message);
        }

        public static territoryremovalresult noNation(Component message) {
            return new territoryremovalresult(territoryremovalstatus.NO_NATION, message);
        }
    }

    /**
     * Instead of a chat message this result carries an optional nation name, which callers can use
     * to build their own message.
     */
    public record claimerclaimresult(claimerclaimstatus status, Optional<String> otherNationName) {
        public static claimerclaimresult claimed() {
            return new claimerclaimresult(claimerclaimstatus.CLAIMED, Optional.empty());
        }

        public static claimerclaimresult captured(String otherNationName) {
            return new claimerclaimresult(claimerclaimstatus.CAPTURED, Optional.of(otherNationName));
        }

        public static claimerclaimresult blocked(String otherNationName) {
            return new claimerclaimresult(claimerclaimstatus.BLOCKED, Optional.of(otherNationName));
        }

        public static claimerclaimresult alreadyOwned() {
            return new claimerclaimresult(claimerclaimstatus.ALREADY_OWNED, Optional.empty());
        }

        public static claimerclaimresult noNation() {
            return new claimerclaimresult(claimerclaimstatus.NO_NATION, Optional.empty());
        }

        public static claimerclaimresult noTarget() {
            return new claimerclaimresult(claimerclaimstatus.NO_TARGET, Optional.empty());
        }

        /**
         * Used when a third nation owns the chunk; the name is empty when that owner could not be
         * found.
         */
        public static claimerclaimresult noTarget(Optional<String> otherNationName) {
            return new claimerclaimresult(claimerclaimstatus.NO_TARGET, otherNationName);
        }
    }

    public enum territoryclaimstatus {
        CLAIMED,
        ALREADY_OWNED,
        BLOCKED,
        NO_NATION,
    }

    public enum territoryremovalstatus {
        REMOVED,
        NOT_OWNED,
        BLOCKED,
        NO_NATION,
    }

    /**
     * Status set returned by claimChunkWithClaimer, one value for each way a capture can end.
     */
    public enum claimerclaimstatus {
        CLAIMED,
        CAPTURED,
        BLOCKED,
        ALREADY_OWNED,
        NO_NATION,
        NO_TARGET,
    }

    /**
     * Each colour pairs the name typed in commands, which is also its saved form, with the chat
     * formatting used to show the nation name.
     */
    public enum themecolor {
        RED("red", ChatFormatting.RED),
        BLUE("blue", ChatFormatting.BLUE),
        GREEN("green", ChatFormatting.GREEN),
        YELLOW("yellow", ChatFormatting.YELLOW),
        GOLD("gold", ChatFormatting.GOLD),
        DARK_RED("dark_red", ChatFormatting.DARK_RED),
        DARK_BLUE("dark_blue", ChatFormatting.DARK_BLUE),
        DARK_GREEN("dark_green", ChatFormatting.DARK_GREEN),
        AQUA("aqua", ChatFormatting.AQUA),
        DARK_AQUA("dark_aqua", ChatFormatting.DARK_AQUA),
        LIGHT_PURPLE("light_purple", ChatFormatting.LIGHT_PURPLE),
        DARK_PURPLE("dark_purple", ChatFormatting.DARK_PURPLE),
        WHITE("white", ChatFormatting.WHITE),
        GRAY("gray", ChatFormatting.GRAY);

        /**
         * Colours are saved as their command name, so renaming a command name would stop saved
         * nations with that colour from loading.
         */
        public static final Codec<themecolor> CODEC = Codec.STRING.comapFlatMap(
                value -> fromCommandName(value)
                        .map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown nation color: " + value)),
                themecolor::commandName
        );
        private final String commandName;
        private final ChatFormatting formatting;

        themecolor(String commandName, ChatFormatting formatting) {
            this.commandName = commandName;
            this.formatting = formatting;
        }

        public String commandName() {
            return commandName;
        }

        public ChatFormatting formatting() {
            return formatting;
        }

        public static Optional<themecolor> fromCommandName(String name) {
            if (name == null) {
                return Optional.empty();
            }

            // Locale.ROOT keeps lower-casing the same whatever the server's locale; for example "
            // Dark_Red " becomes "dark_red" and matches DARK_RED.
            String normalized = name.trim().toLowerCase(Locale.ROOT);
            return Arrays.stream(values())
                    .filter(value -> value.commandName.equals(normalized))
                    .findFirst();
        }

        /**
         * Returns the names in declaration order, which is the order createNation lists them in
         * its error message.
         */
        public static Collection<String> commandNames() {
            return Arrays.stream(values())
                    .map(themecolor::commandName)
                    .collect(Collectors.toList());
        }
    }

    /**
     * A chunk identified by its dimension id text and chunk coordinates; record equality on all
     * three fields makes it work as a map key.
     */
    public record territoryclaim(String dimensionId, int chunkX, int chunkZ) {
        public static final Codec<territoryclaim> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.fieldOf("dimension_id").forGetter(territoryclaim::dimensionId),
                Codec.INT.fieldOf("chunk_x").forGetter(territoryclaim::chunkX),
                Codec.INT.fieldOf("chunk_z").forGetter(territoryclaim::chunkZ)
        ).apply(instance, territoryclaim::new));
    }// claims are only allowed in the overworld

    /**
     * Block-level position of a placed banner, saved with its dimension so it can be found again
     * in the right level.
     */
    public record bannerlocation(String dimensionId, int blockX, int blockY, int blockZ) {
        public static final Codec<bannerlocation> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.fieldOf("dimension_id").forGetter(bannerlocation::dimensionId),
                Codec.INT.fieldOf("block_x").forGetter(bannerlocation::blockX),
                Codec.INT.fieldOf("block_y").forGetter(bannerlocation::blockY),
                Codec.INT.fieldOf("block_z").forGetter(bannerlocation::blockZ)
        ).apply(instance, bannerlocation::new));

        /**
         * Rebuilds the BlockPos that refreshActiveBannerState uses to read the block.
         */
        public BlockPos toBlockPos() {
            return new BlockPos(blockX, blockY, blockZ);
        }
    }

    /**
     * Banner state: issued, destroyed, and where it stands; when placed, the location is present
     * and destroyed is false.
     */
    public record nationbanner(boolean issued, boolean destroyed, Optional<bannerlocation> location) {
        /**
         * Missing flags read as false and a missing location reads as not placed, so partly
         * written banner data still decodes.
         */
        public static final Codec<nationbanner> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.BOOL.optionalFieldOf("issued", false).forGetter(nationbanner::issued),
                Codec.BOOL.optionalFieldOf("destroyed", false).forGetter(nationbanner::destroyed),
                bannerlocation.CODEC.optionalFieldOf("location").forGetter(nationbanner::location)
        ).apply(instance, nationbanner::new));

        public static nationbanner unplacedIssued() {
            return new nationbanner(true, false, Optional.empty());
        }

        public nationbanner placedAt(bannerlocation bannerLocation) {
            return new nationbanner(true, false, Optional.of(bannerLocation));
        }

        /**
         * Destroying a banner also clears its location, which is why later checks for a placed
         * banner look at the location and the destroyed flag together.
         */
        public nationbanner markDestroyed() {
            return new nationbanner(true, true, Optional.empty());
        }

        public nationbanner reissued() {
            return new nationbanner(true, false, Optional.empty());
        }
    }

    // Persisted invite entry. Pending invites are stored as a flat list in saved data.
    public record nationinvite(UUID nationId, UUID invitedPlayerId) {
        /**
         * Both ids are saved as UUID text; each row is one player's invite from one nation.
         */
        public static final Codec<nationinvite> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                UUID_CODEC.fieldOf("nation_id").forGetter(nationinvite::nationId),
                UUID_CODEC.fieldOf("invited_player_id").forGetter(nationinvite::invitedPlayerId)
        ).apply(instance, nationinvite::new));
    }

    /**
     * One cached player name, saved so offline players can still be named.
     */
    public record storedplayername(UUID playerId, String playerName) {
        public static final Codec<storedplayername> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                UUID_CODEC.fieldOf("player_id").forGetter(storedplayername::playerId),
                Codec.STRING.fieldOf("player_name").forGetter(storedplayername::playerName)
        ).apply(instance, storedplayername::new));
    }

    // A war is stored as a pair so either nation can be found from the same entry.
    public record nationwar(UUID firstNationId, UUID secondNationId) {
        public static final Codec<nationwar> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                UUID_CODEC.fieldOf("first_nation_id").forGetter(nationwar::firstNationId),
                UUID_CODEC.fieldOf("second_nation_id").forGetter(nationwar::secondNationId)
        ).apply(instance, nationwar::new));

        /**
         * Orders the ids with UUID.compareTo so the same two nations always give the same record;
         * for example between(B, A) and between(A, B) are equal when A sorts first.
         */
        public static nationwar between(UUID nationA, UUID nationB) {
            return nationA.compareTo(nationB) <= 0 ? new nationwar(nationA, nationB) : new nationwar(nationB, nationA);
        }

        public boolean involves(UUID nationId) {
            return firstNationId.equals(nationId) || secondNationId.equals(nationId);
        }

        /**
         * Assumes the id given is one of the pair; any other id gets firstNationId back.
         */
        public UUID otherNationId(UUID nationId) {
            return firstNationId.equals(nationId) ? secondNationId : firstNationId;
        }
    }

    // Draw requests are directional because one nation proposes peace and the other has to accept it.
    public record wardrawrequest(UUID requestingNationId, UUID targetNationId) {
        public static final Codec<wardrawrequest> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                UUID_CODEC.fieldOf("requesting_nation_id").forGetter(wardrawrequest::requestingNationId),
                UUID_CODEC.fieldOf("target_nation_id").forGetter(wardrawrequest::targetNationId)
        ).apply(instance, wardrawrequest::new));

        public boolean involves(UUID nationId) {
            return requestingNationId.equals(nationId) || targetNationId.equals(nationId);
        }

        /**
         * Unlike involves, this compares the direction too: matches(A, B) is false for a request
         * from B to A.
         */
        public boolean matches(UUID requestingId, UUID targetId) {
            return requestingNationId.equals(requestingId) && targetNationId.equals(targetId);
        }
    }

    // This is the actual shape written to disk with the data codecs.
    public record savedstate(List<nationdata> nations,
                             List<storedplayername> playerNames,
                             List<nationinvite> invites,
                             List<nationwar> wars,
                             List<wardrawrequest> drawRequests) {
        /**
         * Each list is optional with an empty default, so a save missing a section, such as one
         * with no wars, still decodes.
         */
        public static final Codec<savedstate> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                nationdata.CODEC.listOf().optionalFieldOf("nations", List.of()).forGetter(savedstate::nations),
                storedplayername.CODEC.listOf().optionalFieldOf("player_names", List.of()).forGetter(savedstate::playerNames),
                nationinvite.CODEC.listOf().optionalFieldOf("invites", List.of()).forGetter(savedstate::invites),
                nationwar.CODEC.listOf().optionalFieldOf("wars", List.of()).forGetter(savedstate::wars),
                wardrawrequest.CODEC.listOf().optionalFieldOf("draw_requests", List.of()).forGetter(savedstate::drawRequests)
        ).apply(instance, savedstate::new));
    }

    // Core persisted data for one nation.
    public record nationdata(UUID id, UUID leaderId, String name, themecolor color, List<UUID> memberIds, List<territoryclaim> territories, int points, nationbanner banner) {
        /**
         * The leader id is saved under the key "founder_id", so that key must stay the same for
         * saved nations to load; member_ids is the only list that is required.
         */
        public static final Codec<nationdata> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                UUID_CODEC.fieldOf("id").forGetter(nationdata::id),
                UUID_CODEC.fieldOf("founder_id").forGetter(nationdata::leaderId),
                Codec.STRING.fieldOf("name").forGetter(nationdata::name),
                themecolor.CODEC.fieldOf("color").forGetter(nationdata::color),
                UUID_CODEC.listOf().fieldOf("member_ids").forGetter(nationdata::memberIds),
                territoryclaim.CODEC.listOf().optionalFieldOf("territories", List.of()).forGetter(nationdata::territories),
                Codec.INT.optionalFieldOf("points", 0).forGetter(nationdata::points),
                nationbanner.CODEC.optionalFieldOf("banner", nationbanner.unplacedIssued()).forGetter(nationdata::banner)
        ).apply(instance, nationdata::new));

        // Members and territories are de-duplicated and made immutable.
        public nationdata {
            // Copying through a HashSet removes duplicate members and claims but gives up their
            // order, and List.copyOf makes the lists immutable; this runs on every construction,
            // including from the codec.
            memberIds = List.copyOf(new HashSet<>(memberIds));
            territories = List.copyOf(new HashSet<>(territories));
        }

        /**
         * Adding someone who is already a member changes nothing, because the set ignores the
         * duplicate.
         */
        public nationdata withMember(UUID playerId) {
            Set<UUID> updatedMembers = new HashSet<>(memberIds);
            updatedMembers.add(playerId);
            return new nationdata(id, leaderId, name, color, List.copyOf(updatedMembers), territories, points, banner);
        }

        public nationdata withoutMember(UUID playerId) {
            List<UUID> updatedMembers = memberIds.stream()
                    .filter(memberId -> !memberId.equals(playerId))
                    .toList();
            // When the leader leaves and members remain, the first member in the list becomes
            // leader; that list's order comes from the HashSet copy, not the order in which
            // members joined.
            UUID updatedLeaderId = leaderId.equals(playerId) && !updatedMembers.isEmpty()
                    ? updatedMembers.get(0)
                    : leaderId;
            return new nationdata(id, updatedLeaderId, name, color, updatedMembers, territories, points, banner);
        }

        /**
         * Adding a chunk the nation already owns leaves the list unchanged.
         */
        public nationdata withTerritory(territoryclaim territory) {
            Set<territoryclaim> updatedTerritories = new HashSet<>(territories);
            updatedTerritories.add(territory);
            return new nationdata(id, leaderId, name, color, memberIds, List.copyOf(updatedTerritories), points, banner);
        }

        /**
         * Removing a chunk the nation does not own returns an equal record.
         */
        public nationdata withoutTerritory(territoryclaim territory) {
            List<territoryclaim> updatedTerritories = territories.stream()
                    .filter(existingTerritory -> !existingTerritory.equals(territory))
                    .toList();
            return new nationdata(id, leaderId, name, color, memberIds, updatedTerritories, points, banner);
        }

        /**
         * No lower limit is applied here, unlike adminAdjustNationPoints, which clamps at zero
         * before calling withPointsSet.
         */
        public nationdata withPointsAdded(int pointsToAdd) {
            return new nationdata(id, leaderId, name, color, memberIds, territories, points + pointsToAdd, banner);
        }

        public nationdata withBanner(nationbanner updatedBanner) {
            return new nationdata(id, leaderId, name, color, memberIds, territories, points, updatedBanner);
        }

        public nationdata withName(String updatedName) {
            return new nationdata(id, leaderId, updatedName, color, memberIds, territories, points, banner);
        }

        public nationdata withColor(themecolor updatedColor) {
            return new nationdata(id, leaderId, name, updatedColor, memberIds, territories, points, banner);
        }

        public nationdata withLeader(UUID updatedLeaderId) {
            return new nationdata(id, updatedLeaderId, name, color, memberIds, territories, points, banner);
        }

        public nationdata withPointsSet(int updatedPoints) {
            return new nationdata(id, leaderId, name, color, memberIds, territories, updatedPoints, banner);
        }
    }
}
