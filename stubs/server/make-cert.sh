#!/bin/sh
# Makes test.jks for the replacement server (ReplacementServer): a self-signed test certificate whose
# SAN covers every host in ./hosts, kept both as the server's key entry and as a trusted entry, so
# the same file serves as key store and trust store (password changeit). Run once from anywhere.
set -e
cd "$(dirname "$0")"
san=$(grep -v '^#' hosts | awk 'NF>1 && $2!="localhost" {printf "%sdns:%s", sep, $2; sep=","}')
rm -f test.jks /tmp/replacement-server.crt
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=app.example" \
  -ext "SAN=$san" -storetype PKCS12 -keystore test.jks -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore test.jks -storepass changeit -file /tmp/replacement-server.crt
keytool -importcert -noprompt -alias trusted -file /tmp/replacement-server.crt -keystore test.jks -storepass changeit
rm -f /tmp/replacement-server.crt
