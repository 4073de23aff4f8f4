/*
 * Checks whether a range would collide with a chain of paste links. Starting from one link, it
 * asks the sheet for the source links that reach it, takes each source's target links, and walks
 * those depth first. It records a conflict as soon as the range intersects any link it reaches.
 * The constructor runs the whole check, and hasConflict then reports the stored result.
 */
package emo.system.link.pastelink;

import app.util.AwManager;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class LinkConflictChecker {
	/**
	 * Stays true once set; the recursion stops unwinding further work as soon as this is set.
	 */
	private boolean conflictFound = false;

	public LinkConflictChecker(PasteLinkSheet table, RangeLinkable range,
			DocumentLinkable link) {
		checkConflicts(table, range, link);
	}

	public void checkConflicts(PasteLinkSheet table, RangeLinkable range,
			DocumentLinkable link) {
		checkConflicts(table, range, link,
				Collections.newSetFromMap(new IdentityHashMap<DocumentLinkable, Boolean>()));
	}

	private void checkConflicts(PasteLinkSheet table, RangeLinkable range,
			DocumentLinkable link, Set<DocumentLinkable> visited) {
		// The identity-based visited set stops cycles in the link graph; without it a loop of
		// links would recurse forever.
		if (!visited.add(link)) {
			return;
		}

		if (range.intersect(link)) {
			conflictFound = true;

			return;
		}

		RangeLinkable[] sourceLinks = table.findSourceLinks(link);

		if (sourceLinks == null) {
			return;
		}

		for (int i = 0; i < sourceLinks.length; i++) {
			DocumentLinkable[] targetLinks = table.getTargetLinksOf(sourceLinks[i]);

			if (targetLinks == null){
				continue;
			}

			for (int j = 0; j < targetLinks.length; j++) {

				// The starting link was already tested at entry, so it is skipped here rather than
				// tested twice.
				if (targetLinks[j] != link) {
					if (range.intersect(targetLinks[j])) {
						conflictFound = true;

						return;
					} else {
						// follow the chain of links recursively
						checkConflicts(table, range, targetLinks[j], visited);

						if (conflictFound) {
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the error message as a side effect each time it is called with a conflict found.
	 */
	public boolean hasConflict() {
		if (conflictFound) {
			AwManager.showErrorKey("e10429");
		}

		return conflictFound;
	}
}
