package app.callbacks

class IdAndState {
    @JvmField
    var id: String? = null

    @JvmField
    var state: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is IdAndState) {
                if (id == other.id && state == other.state) {
                    return true
                }
            }
            return false
        }
        return true
    }

    /**
     * Uses the same fields as equals, so equal instances hash alike; a null id hashes as zero.
     */
    override fun hashCode(): Int {
        val idHash = (id?.hashCode() ?: 0) * 31
        return state.hashCode() + idHash
    }

    override fun toString(): String {
        return "IdAndState(id=" + id + ", state=" + com.google.android.gms.gcm.a_2.u(state) + ")"
    }
}
