#!/usr/bin/env bash
# Stand-in host for the SMB jobs: a real Samba server (Debian package `samba`), not a replacement.
# Starts smbd in the foreground on 127.0.0.1:445 with its own smb.conf, state and password
# database under DIR, one user and one share "comics" (DIR/share). The tests start it through
# this script (smbtest.SambaServer); by hand:
#   sudo stubs/samba/run-samba.sh target/samba        # Ctrl-C stops it
# then put comics into target/samba/share and, in the app, add an SMB connection with host
# 127.0.0.1, user $SMB_USER (default: the current user) and password $SMB_PASSWORD (default:
# kuro-pass). Port 445 needs root; smbj connects to port 445 only.
set -euo pipefail
dir=$(realpath -m "${1:-target/samba}")
user=${SMB_USER:-$(id -un)}
pass=${SMB_PASSWORD:-kuro-pass}
addr=${SMB_ADDRESS:-127.0.0.1}
mkdir -p "$dir"/{share,private,lock,state,cache,pid,ncalrpc,log}
chmod 755 "$dir/share"
cat > "$dir/smb.conf" <<CONF
[global]
  workgroup = WORKGROUP
  server role = standalone server
  interfaces = $addr
  bind interfaces only = yes
  smb ports = 445
  disable netbios = yes
  server min protocol = SMB2_02
  map to guest = never
  passdb backend = tdbsam:$dir/private/passdb.tdb
  private dir = $dir/private
  lock directory = $dir/lock
  state directory = $dir/state
  cache directory = $dir/cache
  pid directory = $dir/pid
  ncalrpc dir = $dir/ncalrpc
  log file = $dir/log/log.%m
  load printers = no
  printing = bsd
  printcap name = /dev/null
  disable spoolss = yes
[comics]
  path = $dir/share
  read only = no
  guest ok = no
  valid users = $user
CONF
printf '%s\n%s\n' "$pass" "$pass" | smbpasswd -c "$dir/smb.conf" -L -s -a "$user" >/dev/null
exec smbd --foreground --no-process-group --debug-stdout -s "$dir/smb.conf"
