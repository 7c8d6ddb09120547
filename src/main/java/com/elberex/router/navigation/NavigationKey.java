/*
 * Names the navigation kinds operators receive; the screen host skips its view pruning on
 * ReplaceOnContainer.
 */
package com.elberex.router.navigation;

public enum NavigationKey {
    Forward,
    Replace,
    NewRoot,
    Back,
    BackToMark,
    ReplaceOnContainer
}
