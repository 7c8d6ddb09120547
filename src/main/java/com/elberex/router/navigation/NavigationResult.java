package com.elberex.router.navigation;

/**
 * What an operator says about a navigation: Ok lets it go on, Cancel stops it before the state
 * changes.
 */
public enum NavigationResult {
    Ok,
    Cancel
}
