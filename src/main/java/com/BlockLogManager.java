package com;

/**
 * Tells the block-log tab to reload; works as BlockListManager with listeners of its own.
 */
public class BlockLogManager extends BlockListManager {

    /**
     * A separate instance, so its listeners never hear blacklist refreshes.
     */
    private static final BlockLogManager instance = new BlockLogManager();

    public static BlockLogManager getInstance() {
        return instance;
    }
}
