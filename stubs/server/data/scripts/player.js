// Embed player: writes the player frame for the channel named in the page.
document.write('<div id="live"></div>');
document.write('<iframe src=http://127.0.0.1:18089/' + 'membedplayer/' + channel + '/1/620/400/live' + ' width=620 height=400></iframe>');
