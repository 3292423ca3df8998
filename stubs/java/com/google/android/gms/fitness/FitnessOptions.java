// Stand-in for Google Fit's FitnessOptions (play-services-fitness): the data types and access an app
// asks for, as the sign-in scopes they imply.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Gathers each added data type's write scope for ACCESS_WRITE, else its read scope; build returns
 * an unmodifiable copy.
 */
public class FitnessOptions {
    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private final Set<Scope> impliedScopes;

    private FitnessOptions(Set<Scope> impliedScopes) {
        this.impliedScopes = impliedScopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Set<Scope> getImpliedScopes() {
        return impliedScopes;
    }

    public static final class Builder {
        private final Set<Scope> scopes = new HashSet<>();

        private Builder() {
        }

        public Builder addDataType(DataType dataType, int access) {
            scopes.add(dataType.getScope(access == ACCESS_WRITE));
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(Collections.unmodifiableSet(new HashSet<>(scopes)));
        }
    }
}
