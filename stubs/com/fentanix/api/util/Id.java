// Stand-in for the content engine client API: Id, a GUID compared by value and written as
// {XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}.
package com.fentanix.api.util;

import java.util.UUID;

public final class Id {
	private final UUID uuid;

	public Id(String id) {
		String s = id.trim();
		if (s.startsWith("{") && s.endsWith("}")) s = s.substring(1, s.length() - 1);
		uuid = UUID.fromString(s);
	}

	private Id(UUID uuid) {
		this.uuid = uuid;
	}

	public static Id createId() {
		return new Id(UUID.randomUUID());
	}

	/** The stand-in's own ids for named things (classes, properties): the same name always gives the same id. */
	public static Id named(String name) {
		return new Id(UUID.nameUUIDFromBytes(name.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
	}

	public boolean equals(Object o) {
		return o instanceof Id && uuid.equals(((Id) o).uuid);
	}

	public int hashCode() {
		return uuid.hashCode();
	}

	public String toString() {
		return "{" + uuid.toString().toUpperCase() + "}";
	}
}
