/*
 * Holds at most one pending clan invite per target player in memory, keyed by the target's UUID,
 * so a new invite replaces any earlier one. Expiry is handled lazily: reading an invite through
 * getInvite or hasPendingInvite drops it once expired, and cleanupExpiredInvites sweeps all
 * expired entries at once. removeInvite does no expiry check.
 */
package org.example.Lore.Clan;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClanInviteManager {
    private final Map<UUID, ClanInvite> pendingInvites = new HashMap<>();
    
    public static class ClanInvite {
        private final String clanName;
        private final UUID inviterId;
        private final long timestamp;
        
        public ClanInvite(String clanName, UUID inviterId) {
            this.clanName = clanName;
            this.inviterId = inviterId;
            // The timestamp is taken when the invite object is built, so the five-minute window
            // starts at construction, not when the invite is added.
            this.timestamp = System.currentTimeMillis();
        }
        
        public String getClanName() {
            return clanName;
        }
        
        public UUID getInviterId() {
            return inviterId;
        }
        
        public long getTimestamp() {
            return timestamp;
        }
        
        public boolean isExpired() {
            // Приглашение истекает через 5 минут
            return System.currentTimeMillis() - timestamp > 5 * 60 * 1000;
        }
    }
    
    /**
     * Добавляет приглашение для игрока
     */
    public void addInvite(UUID targetPlayerId, ClanInvite invite) {
        pendingInvites.put(targetPlayerId, invite);
    }
    
    /**
     * Получает приглашение для игрока (если есть)
     */
    public ClanInvite getInvite(UUID targetPlayerId) {
        ClanInvite invite = pendingInvites.get(targetPlayerId);
        if (invite != null && invite.isExpired()) {
            // An expired invite is deleted the first time it is looked up, so later reads find
            // nothing.
            pendingInvites.remove(targetPlayerId);
            return null;
        }
        return invite;
    }
    
    /**
     * Удаляет приглашение для игрока
     */
    public ClanInvite removeInvite(UUID targetPlayerId) {
        // This can return an invite that has already expired, because no expiry check is made
        // here.
        return pendingInvites.remove(targetPlayerId);
    }
    
    /**
     * Проверяет, есть ли у игрока активное приглашение
     */
    public boolean hasPendingInvite(UUID targetPlayerId) {
        // Going through getInvite purges an expired entry as a side effect of this check.
        ClanInvite invite = getInvite(targetPlayerId);
        return invite != null;
    }
    
    /**
     * Очищает все истекшие приглашения
     */
    public void cleanupExpiredInvites() {
        pendingInvites.entrySet().removeIf(entry -> entry.getValue().isExpired());
    }
}
