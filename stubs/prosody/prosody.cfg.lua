-- Stands in for the app's chat server: Debian's prosody on 127.0.0.1:5222, configured as the app's
-- client needs it (no TLS, legacy non-SASL login, in-band registration for the accounts the stub server
-- and the tests create). .ci/setup starts it.
run_as_root = true

pidfile = "/tmp/lmbb-prosody/prosody.pid"
data_path = "/tmp/lmbb-prosody"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster"; "saslauth"; "legacyauth"; "register"; "disco"; "ping"; "posix" }
modules_disabled = { "s2s" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
authentication = "internal_plain"
log = { info = "/tmp/lmbb-prosody/prosody.log" }

VirtualHost "127.0.0.1"
