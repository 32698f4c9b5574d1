/*
 * Callbacks for section changes: a section appearing, a category removed, a section's keys
 * changed, or a general change.
 */
package com.dorsario.lock.pass.scan;

import com.dorsario.lock.pass.domain.KeyCategory;
import com.dorsario.lock.pass.domain.SectionWrapKeys;

public interface SectionListener {
    void onSectionAdded(SectionWrapKeys section);

    void onCategoryRemoved(KeyCategory category);

    void onSectionUpdated(SectionWrapKeys section);

    void onSectionsChanged();
}
