/*
 * Runs the /clan commands as several players and checks chat lines, membership through the clan
 * prefab, the invite manager and the raw text of clans.yml. Tests cover creating and joining,
 * roles, open and closed clans, invites, faction limits and a restart. Each result depends on the
 * order of commands within its run call.
 */
package org.example.Manager.Commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.entity.Player;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

import standin.Out;

class ClanCommandTest extends PluginTest {

    private boolean inClan(Player player) {
        return plugin.getClanPrefab().isPlayerInClan(player.getUniqueId());
    }

    private String clansFile() throws Exception {
        // Reads clans.yml as plain text so tests can look for the clan name, owner UUID and member
        // entries.
        return Files.readString(new File(plugin.getDataFolder(), "clans.yml").toPath());
    }

    @Test
    void playersCreateAndJoinAClanKeptInClansYml() throws Exception {
        Player steve = join("Steve");
        Player alex = join("Alex");
        run("Steve /clan create Wolves", "Alex /clan join Wolves", "Alex /clan members");
        assertSaw("[Steve] §aКлан был создан:");
        assertSaw("[Alex] §aВы успешно присоединились к клану Wolves");
        assertSaw("[Steve] §eAlex присоединился к вашему клану!");
        assertSaw("[Alex] §6Участники клана §eWolves§6:");
        // Member order in the list is not fixed, so either order is accepted.
        assertTrue(saw("Steve, Alex") || saw("Alex, Steve"));
        String file = clansFile();
        assertTrue(file.contains("Wolves:") && file.contains("owner: " + steve.getUniqueId()), file);
        assertTrue(file.contains("- " + alex.getUniqueId()), file);
    }

    @Test
    void clanWithItsOfficerAndStatusSurvivesARestart() {
        join("Steve");
        join("Alex");
        run("/faction set Steve light", "/faction set Alex light",
                "Steve /clan create Wolves", "Alex /clan join Wolves", "Steve /clan promote Alex", "Steve /clan open false");
        // After the restart only Steve rejoins; the info lines show the closed status, two
        // members, one officer and the LIGHT faction, all reloaded.
        restart();
        join("Steve");
        run("Steve /clan info");
        assertSaw("[Steve] §7   Название: §fWolves");
        assertSaw("[Steve] §7   Статус: §cЗакрыт");
        assertSaw("[Steve] §7   Участников: §f2");
        assertSaw("[Steve] §7   Офицеров: §f1");
        assertSaw("[Steve] §7   Фракция: §bLIGHT");
    }

    @Test
    void aMemberLeavesWhileTheOwnerCanOnlyDeleteTheClan() throws Exception {
        Player steve = join("Steve");
        Player alex = join("Alex");
        run("Steve /clan create Wolves", "Alex /clan join Wolves", "Alex /clan leave", "Steve /clan leave");
        assertFalse(inClan(alex));
        assertSaw("[Steve] §cВы не можете покинуть свой клан.");
        assertTrue(inClan(steve));
        run("Steve /clan delete");
        assertSaw("[Steve] §aКлан был успешно удалён:");
        assertFalse(inClan(steve));
        // Deleting the clan also removes its name from clans.yml.
        assertFalse(clansFile().contains("Wolves"));
    }

    @Test
    void ownerOnlyActionsAreRefusedToAMember() {
        join("Steve");
        join("Alex");
        run("Steve /clan create Wolves", "Alex /clan join Wolves",
                "Alex /clan delete", "Alex /clan open false", "Alex /clan promote Alex", "Alex /clan invite Steve");
        // The four refused commands split two and two between the not-owner and the
        // not-enough-rights messages, and the clan stays open.
        assertEquals(2, count("[Alex] §cВы не владеете кланом."));
        assertEquals(2, count("[Alex] §cУ вас недостаточно прав для этого."));
        // The lookup uses lowercase wolves for a clan created as Wolves.
        assertTrue(plugin.getClanPrefab().getClan("wolves").isOpen());
    }

    private long count(String line) {
        // Counts exact matches among Out.LINES, so a message printed twice can be told from one
        // printed once.
        return Out.LINES.stream().filter(line::equals).count();
    }

    @Test
    void closedClanIsJoinedOnlyThroughAnAcceptedInvite() {
        join("Steve");
        Player alex = join("Alex");
        // Closing the clan makes a plain join fail; the invite and yes that follow still let Alex
        // in.
        run("Steve /clan create Wolves", "Steve /clan open false", "Alex /clan join Wolves");
        assertSaw("[Alex] §cЭтот клан закрыт для вступлений.");
        assertFalse(inClan(alex));
        run("Steve /clan invite Alex");
        assertSaw("[Alex] §eSteve§a приглашает вас в клан §eWolves");
        run("Alex /clan yes");
        assertSaw("[Alex] §aВы присоединились к клану §eWolves§a!");
        assertSaw("[Steve] §aAlex принял ваше приглашение в клан!");
        assertTrue(inClan(alex));
    }

    @Test
    void declinedInviteIsGoneAndTheInviterIsTold() {
        join("Steve");
        Player alex = join("Alex");
        // The second yes finds no invite, which shows the decline removed it.
        run("Steve /clan create Wolves", "Steve /clan invite Alex", "Alex /clan no", "Alex /clan yes");
        assertSaw("[Steve] §eAlex отклонил ваше приглашение в клан.");
        assertSaw("[Alex] §cУ вас нет активных приглашений в клан.");
        assertFalse(inClan(alex));
    }

    @Test
    void inviteIsRefusedForSelfMembersOfflinePlayersAndAPendingInvite() {
        join("Steve");
        join("Alex");
        join("Bob");
        // Alex owns Foxes, so inviting him fails; Ghost never joined, so he is not found; Bob's
        // invite from Wolves comes first, so Alex's invite is refused and Bob's yes joins Wolves.
        run("Steve /clan create Wolves", "Alex /clan create Foxes",
                "Steve /clan invite Steve", "Steve /clan invite Alex", "Steve /clan invite Ghost",
                "Steve /clan invite Bob", "Alex /clan invite Bob");
        assertSaw("[Steve] §cВы не можете пригласить самого себя.");
        assertSaw("[Steve] §cAlex уже состоит в клане.");
        assertSaw("[Steve] §cИгрок Ghost не найден или не в сети.");
        assertSaw("[Alex] §cBob уже имеет активное приглашение.");
        run("Bob /clan yes");
        assertSaw("[Bob] §aВы присоединились к клану §eWolves§a!");
    }

    @Test
    void anOfficerInvitesAndKicksUntilDemoted() {
        join("Steve");
        Player alex = join("Alex");
        Player bob = join("Bob");
        run("Steve /clan create Wolves", "Alex /clan join Wolves", "Steve /clan promote Alex",
                "Alex /clan invite Bob", "Bob /clan yes", "Alex /clan kick Bob");
        assertSaw("[Alex] §aВас повысили в клане Wolves");
        assertSaw("[Alex] §aВы успешно удалили Bob из клана!");
        assertSaw("[Bob] §cВас выгнали из клана Wolves");
        assertFalse(inClan(bob));
        // After demotion Alex loses the right to invite but stays a member.
        run("Steve /clan demote Alex", "Alex /clan invite Bob");
        assertSaw("[Alex] §cВас понизили в клане Wolves");
        assertSaw("[Alex] §cУ вас недостаточно прав для этого.");
        assertTrue(inClan(alex));
    }

    @Test
    void anOfficerKickingTheOwnerIsNotToldHeRemovedHim() {
        Player steve = join("Steve");
        join("Alex");
        // An officer's kick does not remove the owner, and neither side gets a removal message.
        run("Steve /clan create Wolves", "Alex /clan join Wolves", "Steve /clan promote Alex", "Alex /clan kick Steve");
        assertFalse(saw("[Alex] §aВы успешно удалили Steve"), "the owner is said to be kicked");
        assertFalse(saw("[Steve] §cВас выгнали"), "the owner is told he was kicked");
        assertTrue(inClan(steve));
    }

    @Test
    void onlyAStrangerJoinsAClanOfAnotherFaction() {
        join("Steve");
        Player alex = join("Alex");
        Player bob = join("Bob");
        // Steve's clan takes the LIGHT faction; a DEATH player is refused and a STRANGER is
        // accepted.
        run("/faction set Steve light", "/faction set Alex death", "/faction set Bob stranger",
                "Steve /clan create Wolves", "Alex /clan join Wolves", "Bob /clan join Wolves");
        assertSaw("[Alex] §cВы не можете вступить в клан §eWolves из-за неподходящей фракции.");
        assertFalse(saw("[Alex] §aВы успешно присоединились"), "a refused player is told they joined");
        assertFalse(inClan(alex));
        assertSaw("[Bob] §aВы успешно присоединились к клану Wolves");
        assertTrue(inClan(bob));

        // The same refusal through an accepted invite leaves the invite, and no word of joining.
        run("Steve /clan invite Alex", "Alex /clan yes");
        assertFalse(saw("[Alex] §aВы присоединились к клану"), "a refused player is told they joined");
        assertFalse(inClan(alex));
        assertTrue(plugin.getClanInviteManager().hasPendingInvite(alex.getUniqueId()));
    }

    @Test
    void aTakenNameCreatesNoClan() {
        join("Steve");
        Player alex = join("Alex");
        // Names clash regardless of case, so wolves is refused against Wolves.
        run("Steve /clan create Wolves", "Alex /clan create wolves");
        assertSaw("[Alex] §cКлан с таким названием уже существует.");
        assertFalse(saw("[Alex] §aКлан был создан:"), "Alex is told a clan was created");
        assertFalse(inClan(alex));
    }
}
