// Replacement of the maker's state-holder library (just.blue.holder): only what this app calls.
package just.blue.holder

interface HolderAction {
    fun showByState(state: Int)
    fun showEmpty()
    fun showError()
    fun showContent()
    fun showLoading()
    fun showNetMiss()
}
