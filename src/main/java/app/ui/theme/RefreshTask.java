/*
 * Runnable that reloads the owner's backup list, on whatever thread executes it.
 */
package app.ui.theme;

final class RefreshTask implements Runnable {

    private DetailWindow owner;

    RefreshTask(DetailWindow owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.reloadBackups();
    }
}
