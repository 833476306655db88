/*
 * Holds a fixed list of top-level entries and a set of accepted entries from anywhere in the tree.
 * Acceptance is pushed down to descendants or up to parents: acceptIfChildrenAccepted accepts a
 * parent once all its children are accepted, and revokeAncestors clears every ancestor. Both
 * upward walks read a child-to-parent map built from the entries. Because the set uses entry
 * equality, equal entries in different branches share one accepted state.
 */
package agreement;

import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.utilities.ParameterizedLazy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public abstract class AgreementTree extends BaseLoggable
{
	public final List<AgreementEntry> entries;
	private final Set<AgreementEntry> accepted = new HashSet<AgreementEntry>();

	// Lazily maps every entry of the tree to its parent entry (null for top-level entries).
	private final ParameterizedLazy<Map<AgreementEntry, AgreementEntry>, AgreementTree> parentMap
			= ParameterizedLazy.c(tree -> {
				HashMap<AgreementEntry, AgreementEntry> map = new HashMap<AgreementEntry, AgreementEntry>();
				// Entries and their children lists cannot change after construction, so the map
				// never goes stale.
				fillParentMap(tree.entries, null, map);
				return map;
			});

	/**
	 * Depth-first search by equals at any depth; for entries [A, B(children C)], C is found
	 * through B's children list.
	 */
	public static boolean containsDescendant(AgreementEntry entry, List<AgreementEntry> entries)
	{
		for (AgreementEntry queryEntry : entries)
		{
			if (queryEntry.equals(entry) || containsDescendant(entry, queryEntry.children))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Pre-order fill; if two equal entries appear, the later occurrence overwrites, so such an
	 * entry maps to the parent of its last position.
	 */
	public static void fillParentMap(List<AgreementEntry> entries, AgreementEntry parentEntry, HashMap<AgreementEntry, AgreementEntry> parentMap)
	{
		for (AgreementEntry entry : entries)
		{
			parentMap.put(entry, parentEntry);

			fillParentMap(entry.children, entry, parentMap);
		}
	}

	/**
	 * Accepts the entry and every descendant, parent before children.
	 */
	public final void acceptTree(AgreementEntry entry)
	{
		accept(entry);

		for (AgreementEntry boolChild : entry.children)
		{
			acceptTree(boolChild);
		}
	}
	/**
	 * Clears only the ancestors, not the entry itself; a top-level entry, or one absent from the
	 * map, gets null and ends the walk.
	 */
	public final void revokeAncestors(AgreementEntry entry)
	{
		AgreementEntry parent = parentMap.a(this).get(entry);
		if (parent == null)
		{
			return;
		}

		unaccept(parent);
		revokeAncestors(parent);
	}
	/**
	 * Removing an entry that was never accepted does nothing.
	 */
	public final void unaccept(AgreementEntry entry)
	{
		accepted.remove(entry);
	}
	public final void unacceptTree(AgreementEntry entry)
	{
		unaccept(entry);

		for (AgreementEntry boolChild : entry.children)
		{
			unacceptTree(boolChild);
		}
	}

	/**
	 * Only top-level entries are null-checked here; children were already checked when each entry
	 * was built.
	 */
	public AgreementTree(ArrayList<AgreementEntry> entries)
	{
		List<AgreementEntry> newEntries = new ArrayList<AgreementEntry>(entries.size());
		for (AgreementEntry entry : entries)
		{
			Objects.requireNonNull(entry);
			newEntries.add(entry);
		}
		this.entries = Collections.unmodifiableList(newEntries);
	}

	/**
	 * Returns false if any required entry in these lists or below them is unaccepted, even under
	 * an optional parent; an empty list returns true.
	 */
	public final boolean allRequiredAccepted(List<AgreementEntry> entries)
	{
		for (AgreementEntry entry : entries)
		{
			// The local shadows the field, so the set is reached through this.
			boolean accepted = this.accepted.contains(entry);

			if (entry.required && !accepted)
			{
				return false;
			}

			if (!allRequiredAccepted(entry.children))
			{
				return false;
			}
		}
		return true;
	}
	public final boolean isAccepted(AgreementEntry entry)
	{
		return accepted.contains(entry);
	}

	/**
	 * Example: parent P with children X and Y; after accepting X alone this returns early, and
	 * once Y is also accepted P is accepted and the check repeats for P's parent.
	 */
	public final void acceptIfChildrenAccepted(AgreementEntry entry)
	{
		AgreementEntry parent = parentMap.a(this).get(entry);
		if (parent == null)
		{
			return;
		}

		boolean childrenAccepted = true;
		for (AgreementEntry boolChild : parent.children)
		{
			if (!accepted.contains(boolChild))
			{
				childrenAccepted = false;
				break;
			}
		}
		if (!childrenAccepted)
		{
			return;
		}

		accept(parent);
		acceptIfChildrenAccepted(parent);
	}
	/**
	 * Entries not found anywhere in the tree are ignored; each call searches the whole tree.
	 */
	public final void accept(AgreementEntry entry)
	{
		if (!containsDescendant(entry, entries))
		{
			return;
		}
		accepted.add(entry);
	}
}
