-- The XMPP server that carries the push server's messages to the app (Debian's prosody; .ci/run installs it).
-- The build starts it (pom.xml, process-test-classes) from the project folder: `prosody --config stubs/xmpp/prosody.cfg.lua -F`.
-- Relative paths below are taken from the folder it is started in. Accounts: one per user, named by the user's imId with
-- the session's sid as password, made when the user logs in to the replacement app server (stubs/server ImApi), and the
-- push server's own account "push".
run_as_root = true
data_path = "target/prosody"
log = { info = "target/prosody/prosody.log" }

-- the app logs in with SASL PLAIN on a plain socket (Smack 4.0.7; no TLS certificate here)
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
certificates = "."
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_enabled = { "roster", "saslauth", "disco", "ping" }
-- a message to a user who is not connected is dropped: the app fetches it from the push server (msg/List)
modules_disabled = { "offline", "s2s", "tls" }

VirtualHost "xmpp.host.example"
