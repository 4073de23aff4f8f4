package emo.system.link.pastelink;

import app.util.AwManager;

/**
 * Reports a conflict when the range intersects the link, or any link reached by following source
 * links to their targets. The check runs in the constructor.
 */
public class LinkConflictChecker {
	private boolean conflictFound = false;

	public LinkConflictChecker(PasteLinkSheet table, RangeLinkable range,
			DocumentLinkable link) {
		checkConflicts(table, range, link);
	}

	public void checkConflicts(PasteLinkSheet table, RangeLinkable range,
			DocumentLinkable link) {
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

				// The link being checked is skipped so it is not tested against itself again.
				if (targetLinks[j] != link) {
					if (range.intersect(targetLinks[j])) {
						conflictFound = true;

						return;
					} else {
						// follow the chain of links recursively
						LinkConflictChecker checker = new LinkConflictChecker(table, range, targetLinks[j]);

						if (checker.conflictFound) {
							conflictFound = true;

							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the e10429 dialog on every call that finds a conflict.
	 */
	public boolean hasConflict() {
		if (conflictFound) {
			AwManager.showErrorKey("e10429");
		}

		return conflictFound;
	}
}
