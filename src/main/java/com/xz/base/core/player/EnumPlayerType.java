/*
 * Plain tags with no fields; callers compare them by identity.
 */
package com.xz.base.core.player;

/**
 * Where a PlayableItem is played from: LocalPlayer takes Local, NetPlayer and StreamPlayer take Net.
 */
public enum EnumPlayerType {
	Local, Net
}
