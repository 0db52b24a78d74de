#!/usr/bin/env bash
# Starts the app in Robolectric (its Android host) against the running replacement server:
# prints each screen it reaches and saves screenshots to target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -ntp -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
