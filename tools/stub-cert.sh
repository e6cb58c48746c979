#!/bin/bash
# The server stand-in's certificate for localhost (keystore) and a trust store holding it, which
# the test JVM is given (-Djavax.net.ssl.trustStore): the app reaches the stand-in over HTTPS.
set -e
cd "$(dirname "$0")/.."
D=target/stub-server
if [ -f "$D/truststore.jks" ]; then exit 0; fi
mkdir -p "$D"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,ip:127.0.0.1 -keystore "$D/keystore.jks" -storetype JKS -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore "$D/keystore.jks" -storepass changeit -file "$D/server.cer"
keytool -importcert -noprompt -alias server -file "$D/server.cer" -keystore "$D/truststore.jks" -storetype JKS -storepass changeit
